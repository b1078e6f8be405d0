/*
 * Creates one AMapPlatformView for each platform-view request, passing on the shared messenger and
 * the view id, and casting the creation arguments, decoded by StandardMessageCodec, to a nullable
 * string-keyed map.
 */
package com.example.flutter_amap

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AMapFactory(private val messenger: BinaryMessenger): PlatformViewFactory(StandardMessageCodec.INSTANCE){
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val creationParams = args as Map<String?, Any?>?
        return AMapPlatformView(context, messenger, viewId, creationParams)
    }
}
