/*
 * Plugin entry point that registers one platform-view factory for the map view when attached, and
 * does nothing on detach.
 */
package com.example.flutter_amap

import io.flutter.embedding.engine.plugins.FlutterPlugin

/** Registers the map view type; each map view answers on its own channel "flutter_amap_view_<id>". */
class FlutterAmapPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory("flutter_amap_view", AMapFactory(binding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
