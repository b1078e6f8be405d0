/*
 * Builds the scanner platform view for Flutter. create casts the arguments to a map and constructs
 * a QRScannerView, and error and start forward to it and do nothing before create has run.
 */
package com.bririlor.scanner2

import android.app.Activity
import android.content.Context

import androidx.lifecycle.Lifecycle

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Flutter PlatformView viewFactory
 */
class AndroidFlutterViewFactory(
    private val activity: Activity,
    private val methodChannel: MethodChannel
, val lifecycle: Lifecycle? = null) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Only the most recently created view is kept, so forwarded calls reach only that one.
     */
    private var scannerView: QRScannerView? = null

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        val params = args as Map<String, Any>?
        scannerView = QRScannerView(activity, methodChannel, viewId, params, lifecycle)
        return scannerView!!
    }

    fun error(tag: String, message: String) {
        scannerView?.error(tag, message)
    }

    fun start() {
        scannerView?.start()
    }
}
