/*
 * Keeps the theme mode as a long in private shared preferences and carries changes both ways.
 * setThemeMode saves a value and then calls the registered Kotlin callback, while
 * onFlutterThemeMethodCall sends a mode to Dart through a ThemeHelperBridgeFlutterApi. The plugin
 * sets and clears the messenger and api as the engine and activity attach and detach.
 */
package com.example.theme_helper

import android.content.Context
import androidx.core.content.edit
import com.example.theme_helper.pigeon.ThemeHelperBridgeFlutterApi
import io.flutter.plugin.common.BinaryMessenger

object ThemeEngineHelper {

    private const val PREF_NAME = "theme_prefs"
    private const val KEY_THEME_MODE = "theme_mode"

    private var themeCallBack: ((Int) -> Unit)? = null

    private var messenger: BinaryMessenger? = null

    private var flutterApi: ThemeHelperBridgeFlutterApi? = null

    fun getThemeMode(context: Context): Int {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // The value is stored as a long and narrowed to Int, and it is 0 when nothing is stored.
        return prefs.getLong(KEY_THEME_MODE, 0L).toInt()
    }

    fun setThemeMode(context: Context, themeMode: Long) {

        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit { putLong(KEY_THEME_MODE, themeMode) }
        // The callback runs after the edit, so it already sees the new value through getThemeMode.
        themeCallBack?.invoke(themeMode.toInt())
    }

    // 此方法用于外部 code 注册回调，当 Flutter 触发切换时执行回调
    fun setThemeModeCallback(callback: (Int) -> Unit) {
        themeCallBack = callback
    }

    fun setFlutterApi(api: ThemeHelperBridgeFlutterApi) {
        flutterApi = api
    }

    fun clearFlutterApi() {
        flutterApi = null
    }

    fun setMessenger(messenger: BinaryMessenger?) {
        this.messenger = messenger
    }

    fun onFlutterThemeMethodCall(mode: Int) {
        // 如果 flutterApi 不存在，则重新创建（不影响 messenger，因为 messenger 保留）
        if (flutterApi == null && messenger != null) {
            flutterApi = ThemeHelperBridgeFlutterApi(messenger!!)
        }
        flutterApi?.apply {
            onThemeModeChanged(mode.toLong()) { result ->
                if (result.isFailure && messenger != null) {
                    // If the send fails and a messenger is still set, a fresh api is built and the
                    // call is retried once, and the retry's result is ignored.
                    flutterApi = ThemeHelperBridgeFlutterApi(messenger!!)
                    flutterApi?.onThemeModeChanged(mode.toLong()) {}
                }
            }

        }
    }
}
