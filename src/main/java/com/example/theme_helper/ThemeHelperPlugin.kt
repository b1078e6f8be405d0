/*
 * Serves the host side of the theme bridge and keeps ThemeEngineHelper's messenger and Flutter api
 * in step with the engine and activity lifecycle. When the engine attaches, this object is
 * registered for both host channels, and the messenger and application context are saved. When the
 * activity attaches, or reattaches after a configuration change, a new ThemeHelperBridgeFlutterApi
 * is built on that messenger, and each activity detach drops it. Host calls read and write the
 * preference through ThemeEngineHelper using the saved context.
 */
package com.example.theme_helper

import android.content.Context
import com.example.theme_helper.pigeon.ThemeHelperBridgeFlutterApi
import com.example.theme_helper.pigeon.ThemeHelperBridgeHostApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

class ThemeHelperPlugin : FlutterPlugin, ThemeHelperBridgeHostApi, ActivityAware {

    /**
     * Set only in onAttachedToEngine, which is also the only place this object is registered to
     * receive the host calls that use it.
     */
    private lateinit var context: Context
    private var messenger: BinaryMessenger? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        messenger = flutterPluginBinding.binaryMessenger
        ThemeHelperBridgeHostApi.setUp(flutterPluginBinding.binaryMessenger, this)
        ThemeEngineHelper.setMessenger(messenger)
        context = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The host handlers and ThemeEngineHelper's messenger go with the engine, so
        // onFlutterThemeMethodCall rebuilds no api on it after this.
        ThemeHelperBridgeHostApi.setUp(binding.binaryMessenger, null)
        ThemeEngineHelper.setMessenger(null)
        ThemeEngineHelper.clearFlutterApi()
        messenger = null
    }

    override fun getThemeMode(callback: (Result<Long>) -> Unit) {
        val themeMode = ThemeEngineHelper.getThemeMode(context);
        callback(Result.success(themeMode.toLong()))
    }

    override fun setThemeMode(themeMode: Long, callback: (Result<Unit>) -> Unit) {
        // Saving also fires ThemeEngineHelper's Kotlin callback before the Dart side gets its
        // success reply.
        ThemeEngineHelper.setThemeMode(context, themeMode);
        callback(Result.success(Unit))
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        ThemeEngineHelper.setFlutterApi(ThemeHelperBridgeFlutterApi(messenger!!))
    }

    override fun onDetachedFromActivityForConfigChanges() {
        ThemeEngineHelper.clearFlutterApi()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        ThemeEngineHelper.setFlutterApi(ThemeHelperBridgeFlutterApi(messenger!!))
    }

    override fun onDetachedFromActivity() {
        ThemeEngineHelper.clearFlutterApi()
    }
}
