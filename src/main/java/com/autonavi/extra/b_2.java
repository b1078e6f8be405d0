/*
 * Holds an ordered list of modules of type a and forwards each call to every non-null module in
 * registration order: setup with a context and map, GL surface creation and resize, map state
 * updates, JSON and key-value input, and finally destruction via b(). Two calls gather values
 * back, one joining module strings and one returning the first non-null lookup.
 */
package com.autonavi.extra;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.amap.api.mapcore.IGLMapState;
import com.autonavi.amap.mapcore.interfaces.IMapConfig;
import com.autonavi.base.amap.api.mapcore.IAMapDelegate;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class b_2 {
	private List<a> modules = new ArrayList<a>();

	public void a(a module) {
		// The lock is b_2.class, not this, so all b_2 instances share it and their dispatches run
		// one at a time.
		synchronized (b_2.class) {
			if (modules != null) {
				modules.add(module);
			}
		}
	}

	public void a(Context context, IAMapDelegate map, boolean canUseGL) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.a(context, map, canUseGL);
				}
			}
		}
	}

	public void a(GL10 gl, EGLConfig config) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.onSurfaceCreated(gl, config);
				}
			}
		}
	}

	public void a(GL10 gl, int width, int height) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.onSurfaceChanged(gl, width, height);
				}
			}
		}
	}

	public void a(IGLMapState mapState, IMapConfig config) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.a(mapState, config);
				}
			}
		}
	}

	/**
	 * Skips null or empty module strings and ends each kept one with ';', so modules returning
	 * "x", "" and "y;" give "x;y;"; with no modules the result is "", never null.
	 */
	public String a() {
		String result = null;
		synchronized (b_2.class) {
			StringBuffer buffer = new StringBuffer();
			for (a module : modules) {
				if (module != null) {
					String str = module.a();
					if (!TextUtils.isEmpty(str)) {
						buffer.append(str);
						if (!str.endsWith(";")) {
							buffer.append(";");
						}
					}
				}
			}
			result = buffer.toString();
		}
		return result;
	}

	public void a(JSONObject json) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.a(json);
				}
			}
		}
	}

	public void a(String key, Object value) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.a(key, value);
				}
			}
		}
	}

	public Object a(String key) {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					Object result = module.a(key);
					if (result != null) {
						return result;
					}
				}
			}
			return null;
		}
	}

	/**
	 * After onDestroy on each module the list is emptied, so later dispatches reach no module
	 * until new ones are added.
	 */
	public void b() {
		synchronized (b_2.class) {
			for (a module : modules) {
				if (module != null) {
					module.onDestroy();
				}
			}
			modules.clear();
		}
	}

}
