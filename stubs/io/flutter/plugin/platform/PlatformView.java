/* Stand-in for the Flutter embedding (the engine hosts the plugins and is not served here): only the members the plugins call. */
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();

    default void onFlutterViewAttached(View flutterView) {
    }

    default void onFlutterViewDetached() {
    }
}
