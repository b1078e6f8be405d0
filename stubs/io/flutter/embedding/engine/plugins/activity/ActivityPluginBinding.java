/* Stand-in for the Flutter embedding (the engine hosts the plugins and is not served here): only the members the plugins call. */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
    Activity getActivity();

    /** A HiddenLifecycleReference, as in the engine. */
    Object getLifecycle();

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);

    void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
