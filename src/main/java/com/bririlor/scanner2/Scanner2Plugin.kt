/*
 * Connects a Flutter app to an Android camera scanner view, broadcast-driven PDA scanners and
 * decoding of codes in image files. Attaching to an activity registers a platform view factory,
 * which gets its own "scanner" channel, and makes this class the handler of a PDA channel and an
 * image channel. PDA scan broadcasts reach a receiver that replies on the PDA channel, and that
 * receiver is registered only between PDAEnable and PDADisable, which the pdaEnable flag tracks.
 * Permission results carrying this plugin's request code either start the view factory or send the
 * user toward the app's settings page.
 */
package com.bririlor.scanner2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.util.concurrent.Executors

class Scanner2Plugin : FlutterPlugin,
        PluginRegistry.RequestPermissionsResultListener,
        MethodChannel.MethodCallHandler,
        ActivityAware {
    companion object {
        /**
         * Checked in onRequestPermissionsResult and reused when the settings screen is opened from
         * the permission dialog.
         */
        private const val REQUEST_CODE_GRANT_PERMISSIONS = 0x1389
        const val TAG = "Scanner2Plugin"
    }

    /**
     * Stored in onAttachedToEngine, and onAttachedToActivity reads its messenger and view
     * registry, so engine attachment must come first.
     */
    private lateinit var pluginBinding: FlutterPlugin.FlutterPluginBinding
    /**
     * Nullable so detachment can remove the permission listener and drop the binding, while the
     * lateinit fields below keep their last values.
     */
    private var activityBinding: ActivityPluginBinding? = null
    private lateinit var mActivity: Activity
    private lateinit var mViewFactory: AndroidFlutterViewFactory
    private lateinit var mPDAMethodChannel: MethodChannel
    private lateinit var mImgMethodChannel: MethodChannel
    private lateinit var mPDAReceiver: PDABroadcastReceiver
    /**
     * True while mPDAReceiver is registered, and it guards unregisterReceiver, which throws for a
     * receiver that is not registered.
     */
    private var pdaEnable: Boolean = false

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The cast expects the embedding to pass a HiddenLifecycleReference, and its Lifecycle is
        // handed to the view factory.
        val lifecycle = (binding.lifecycle as HiddenLifecycleReference).lifecycle
        val messenger = pluginBinding.binaryMessenger
        // The view factory gets this channel itself, so this class never handles its calls.
        val methodChannel = MethodChannel(messenger, "scanner")
        mViewFactory = AndroidFlutterViewFactory(binding.activity, methodChannel, lifecycle)
        pluginBinding
                .platformViewRegistry
                .registerViewFactory("com.newcoretech.flutter.plugin/scanner", mViewFactory)
        activityBinding = binding
        mActivity = binding.activity

        binding.addRequestPermissionsResultListener(this)

        mPDAMethodChannel = MethodChannel(messenger, "com.newcoretech.flutter.plugin/pda/scanner")
        mPDAMethodChannel.setMethodCallHandler(this)

        mImgMethodChannel = MethodChannel(messenger, "com.newcoretech.flutter.plugin/qrcode/file")
        mImgMethodChannel.setMethodCallHandler(this)

        // A new receiver is built on every attachment, including reattachment after a
        // configuration change, and it sends scan results over the PDA channel.
        mPDAReceiver = PDABroadcastReceiver(mPDAMethodChannel)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // A configuration change is treated as a full detach, and
        // onReattachedToActivityForConfigChanges rebuilds everything through onAttachedToActivity.
        onDetachedFromActivity()
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeRequestPermissionsResultListener(this)
        mPDAMethodChannel.setMethodCallHandler(null)
        if (pdaEnable) {
            mActivity.unregisterReceiver(mPDAReceiver)
        }
        activityBinding = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        // A result for a different number of permissions is reported to the view factory as
        // PERMISSION_DENIED; other request codes belong to other listeners.
        if (requestCode == REQUEST_CODE_GRANT_PERMISSIONS && permissions.size == 3) {
            // The scanner starts only when all three permissions are granted.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // For example, three results that are all PERMISSION_GRANTED start the scanner and
                // mark the result as handled.
                mViewFactory.start()
                return true
            }
            // Ask the user to grant the permissions from the app's settings page
            val builder = AlertDialog.Builder(mActivity)
            builder.setTitle("提示")
            builder.setMessage("App需要一些权限，请前往设置里授予该权限")
            builder.setPositiveButton("设置", DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", mActivity.packageName, null)
                intent.data = uri
                // Opens this app's details page in the system settings, reusing the plugin's
                // request code.
                mActivity.startActivityForResult(intent, REQUEST_CODE_GRANT_PERMISSIONS)
            })
            val dialog = builder.create()
            dialog.show()
        } else if (requestCode == REQUEST_CODE_GRANT_PERMISSIONS) {
            mViewFactory.error("PERMISSION_DENIED", "为了App正常运行，请授予存储和摄像头使用权限")
        }
        // Every outcome except a full grant reports the result as not handled.
        return false
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Both method channels share this handler, so each of these method names is accepted on
        // either channel.
        when (call.method) {
            "PDAEnable" -> {
                val filter = IntentFilter()
                for (action in arrayOf(SUNMI_ACTION, KOZEN_ACTION, KEYINPUT_PDA_SCAN_ACTION, JAHT_ACTION,
                        YD_ACTION, EDDIE_ZEBRA_ACTION, NEWCORE_ZEBRA_ACTION, URONO_ACTION)) {
                    filter.addAction(action)
                }
                // The scanners are other apps: the receiver is exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mActivity.registerReceiver(mPDAReceiver, filter, Context.RECEIVER_EXPORTED)
                } else {
                    mActivity.registerReceiver(mPDAReceiver, filter)
                }
                // Set only after registerReceiver returns, so a failed registration leaves the
                // flag false.
                pdaEnable = true
                result.success(true)
            }
            "PDADisable" -> {
                if (pdaEnable) {
                    mActivity.unregisterReceiver(mPDAReceiver)
                }
                // Reset even when the receiver was never registered, so repeated PDADisable calls
                // still succeed.
                pdaEnable = false
                result.success(true)
            }
            "ScanImage" -> {
                if (call.hasArgument("path")) {
                    // The list is passed to the decoder as it is, with its element types
                    // unchecked.
                    val args = call.argument<List<*>>("path")
                    // Each call gets its own single-thread executor, and shutdown right after
                    // execute lets the queued decode finish before the thread ends.
                    val executor = Executors.newSingleThreadExecutor()
                    val task = ImageCodeDecoder().also {
                        it.paths = args
                        it.activity = mActivity
                    }
                    // The images decode on the executor; their texts are replied from the main
                    // thread once they are done.
                    executor.execute {
                        val texts = task.call()
                        mActivity.runOnUiThread { result.success(texts) }
                    }
                    executor.shutdown()
                } else {
                    // A call without a path argument is answered with null rather than with an
                    // error.
                    result.success(null)
                }
            }
        }
    }
}
