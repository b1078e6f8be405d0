/* Stand-in for the Flutter embedding (the engine hosts the plugins and is not served here): only the members the plugins call. */
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
