/*
 * Hosts an HMS RemoteView camera scanner inside a Flutter platform view. init reads height, width,
 * continueScan and bound from the creation params, then sizes the scan rectangle and adds the
 * RemoteView to the inflated container. Decoded results pass through ScanCallbackListener into
 * handleScanResult, which plays a sound, vibrates and sends onScanResult over the channel. Flutter
 * drives the scanner through channel commands, and the host Lifecycle forwards its own callbacks
 * to the RemoteView. The disposed flag is shared by dispose and onDestroy, so teardown runs once
 * and later channel or lifecycle calls are ignored.
 */
package com.bririlor.scanner2

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScan
import com.bririlor.scanner2.view.ScanBoxView

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class QRScannerView(
    private val context: Activity,
    private val methodChannel: MethodChannel,
    id: Int,
    params: Map<String, Any>?,
    private val lifecycle: Lifecycle?
) : PlatformView, MethodChannel.MethodCallHandler, DefaultLifecycleObserver {
    // 原生扫码视图
    private var mRemoteView: RemoteView


    // 扫码框显示的矩形区域
    private var rect: Rect

    // 扫码视图
    private var mScanBoxView: ScanBoxView?

    private var mContainer: FrameLayout

    private var soundPoolUtil: SoundPoolUtil

    /**
     * When false, each delivered result pauses continuous scanning until resume or start is
     * called.
     */
    private var continueScan: Boolean

    /**
     * When true, the scan area follows the requested width and height instead of a centred default
     * square.
     */
    private var mBound: Boolean


    /**
     * Set by whichever of dispose or onDestroy runs first; the channel commands and lifecycle
     * callbacks check it.
     */
    private var disposed = false

    private var rootView: View

    companion object {
        const val TAG = "QRScannerView"
        /**
         * 开关灯
         */
        @JvmStatic
        fun toggleLight(scanner: QRScannerView) = scanner.mRemoteView.switchLight()

        /**
         * 扫码结果回传
         */
        @JvmStatic
        fun handleScanResult(scanner: QRScannerView, data: Array<out HmsScan?>?) {
            // Only the first decoded code is used. A null or empty array, or a null first entry,
            // produces no feedback and no channel call.
            if (data != null && data.isNotEmpty() && data[0] != null) {
                // Locking on the sound helper keeps sound and vibration for two close results from
                // running at the same time.
                synchronized(scanner.soundPoolUtil) {
                    // 播放成功提示音
                    scanner.soundPoolUtil.mediaPlayer?.start()

                    // 震动
                    val vibrator: Vibrator =
                        scanner.soundPoolUtil.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    vibrator.vibrate(200)
                }

                scanner.methodChannel.invokeMethod("onScanResult", mapOf("result" to data[0]!!.originalValue));
                if (!scanner.continueScan) {
                    scanner.mRemoteView.pauseContinuouslyScan()
                }
            }
        }

        /**
         * Removes animator listeners, stops and destroys the RemoteView, drops the scan box and
         * closes the sound helper; dispose schedules this after a delay.
         */
        @JvmStatic
        fun releaseResources(scanner: QRScannerView) {
            scanner.mScanBoxView?.let {
                // 移除扫描框动画，防止内存泄露
                it.animator?.removeAllUpdateListeners()
            }

            scanner.mRemoteView.onStop()
            scanner.mRemoteView.onDestroy()
            scanner.mScanBoxView = null
            scanner.soundPoolUtil.close()
        }
    }

    override fun getView(): View {
        return rootView
    }

    /**
     * Multiplies by display density and truncates, for example 200 dp at density 2.75 gives 550
     * px.
     */
    private fun dp2px(dpValue: Int): Int {
        val scale: Float = context.resources.displayMetrics.density
        return (dpValue * scale).toInt()
    }

    /**
     * 修复 ET40扫码预览画面为倒置状态
     */
    private fun fixCameraPreviewRotation() {
        if (Build.MODEL == "ET40" || Build.MODEL == "ET40AA") {
            mRemoteView.setRotation(180f)
        }
    }

    init {
        // params must be non-null, with height and width as Doubles and continueScan and bound as
        // Booleans, or the casts throw.
        val height = (params!!["height"] as Double).toInt()
        val width = (params["width"] as Double).toInt()

        // These pixel sizes are used only when bound is true.
        val sHeight = dp2px(height)
        val sWidth = dp2px(width)

        // 加载布局
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_camera_scan, null)

        // 初始化视图
        mContainer = rootView.findViewById(R.id.container)
        // 设置启动参数
        continueScan = params["continueScan"] as Boolean
        mBound = params["bound"] as Boolean
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        // Using the shorter side keeps the default square inside the screen in either orientation.
        val widthPixels = screenWidth.coerceAtMost(screenHeight)
        // The square side is four fifths of the shorter side, capped at 300 dp as converted by
        // DisplayUtil; for example, 1080 px gives 864 before the cap.
        val defaultMaxSize = (widthPixels * 4/5).coerceAtMost(DisplayUtil.dpToPx(context, 300f))
        mScanBoxView = rootView.findViewById(R.id.scan_view_finder)
        // initData must follow the scan box lookup because it styles that view.
        initData()
        // Incoming calls on the shared channel now reach onMethodCall.
        methodChannel.setMethodCallHandler(this)

        // 配置扫码区域
        if (!mBound) {
            // 非定制扫码框
            var offsetX = (screenWidth - defaultMaxSize) / 2
            // For example, a 1080 by 2340 screen with an 864 side gives left 108 and top 738.
            // Negative offsets are clamped to zero.
            var offsetY = (screenHeight - defaultMaxSize) / 2
            val masLeft = if (offsetX > 0) {
                offsetX
            } else {
                0
            }
            val masTop = if (offsetY > 0) {
                offsetY
            } else {
                0
            }
            rect = Rect(masLeft, masTop, masLeft + defaultMaxSize, masTop + defaultMaxSize)
        } else {
            // 根据扫码实图的大小设置扫码区域
            val params = mScanBoxView?.layoutParams
            params?.width = sWidth
            params?.height = sHeight
            mScanBoxView?.layoutParams = params
            // The bounded rectangle starts at the view origin and matches the resized scan box.
            rect = Rect(0, 0, sWidth, sHeight)
        }


        // 播放声音资源
        soundPoolUtil = SoundPoolUtil(context)

        // 创建RemoteView实例
        mRemoteView = RemoteView.Builder().setContext(context).setBoundingBox(rect)
            .setContinuouslyScan(continueScan).setFormat(0).build()
        // 处理ET40 扫码View预览倒置问题
        fixCameraPreviewRotation()
        // 设置结果回调
        mRemoteView.setOnResultCallback(ScanCallbackListener(this))
        // 加载lifecycle
        mRemoteView.onCreate(null)
        // 加载
        mContainer.addView(mRemoteView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Adding an observer replays the owner's current state, so an already resumed lifecycle
        // calls onStart and onResume at once. The RemoteView must exist before this line.
        lifecycle?.addObserver(this)

    }

    /**
     * 初始化扫描框自定义属性
     */
    private fun initData() {
        // The local copy keeps the null check valid for the calls below.
        val mScanBoxView = this.mScanBoxView
        if (mScanBoxView != null) {
            mScanBoxView?.setMaskColor(getColor(R.color.mask_color))
            mScanBoxView?.setCornerColor(getColor(R.color.czxing_button_normal))
            mScanBoxView?.setBorderColor(getColor(R.color.czxing_button_press))
            val lineColorList = ArrayList<Int>()
            lineColorList.add(getColor(R.color.czxing_button_press))
            lineColorList.add(getColor(R.color.czxing_button_normal))
            lineColorList.add(getColor(R.color.czxing_button_normal))

            mScanBoxView?.setScanLineColor(lineColorList)
            mScanBoxView?.setFlashLightOffDrawable(R.drawable.ic_scanner_flashlight_off);
            mScanBoxView?.setFlashLightOnDrawable(R.drawable.ic_scanner_flashlight_on);
            mScanBoxView?.setFlashLightOffText(
                mScanBoxView.context.getString(R.string.czxing_click_close_flash_light)
            )
            mScanBoxView?.setFlashLightOnText(
                mScanBoxView.context.getString(R.string.czxing_click_open_flash_light)
            )
            mScanBoxView?.setDark(true)

            // The same listener class also receives clicks on the scan box.
            mScanBoxView?.setScanBoxClickListener(ScanCallbackListener(this))

        }
    }

    private fun getColor(id: Int): Int {
        return context.getColor(id)
    }

    fun error(tag: String, message: String) {

    }

    /**
     * Each known command replies success(null) even when ignored after disposal, and unknown
     * methods get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> {
                if (!disposed) {
                    // 开始扫码
                    start()
                }
                result.success(null)
            }
            "stop" -> {
                if (!disposed) {
                    // 暂停扫码
                    stop()
                }
                result.success(null)
            }
            "pause" -> {
                if (!disposed) {
                    // 暂停扫码
                    mRemoteView.pauseContinuouslyScan()
                }
                result.success(null)
            }
            "resume" -> {
                if (!disposed) {
                    mRemoteView.resumeContinuouslyScan()
                }
                result.success(null)
            }

            "dispose" -> {
                if (!disposed) {
                    this.dispose()
                }
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * The observer is removed first so onDestroy cannot repeat the teardown.
     */
    override fun dispose() {
        if (disposed) {
            return
        }
        disposed = true
        lifecycle?.removeObserver(this)

        // The release is posted to the calling thread's looper and runs 400 ms later.
        Handler().postDelayed({ releaseResources(this) }, 400)
    }

    /**
     * Releases the scan box animation, RemoteView and sound helper directly, and sets disposed so
     * a later dispose returns early.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (disposed) {
            return
        }
        disposed = true

        mScanBoxView?.let {
            // 移除扫描框动画，防止内存泄露
            it.animator?.removeAllUpdateListeners()
        }

        mRemoteView.onDestroy()
        mScanBoxView = null
        soundPoolUtil.close()
    }

    override fun onPause(owner: LifecycleOwner) {
        if (disposed) {
            return
        }
        mRemoteView.onPause()
    }

    override fun onResume(owner: LifecycleOwner) {
        if (disposed) {
            return
        }
        mRemoteView.onResume()
    }

    override fun onStart(owner: LifecycleOwner) {
        if (disposed) {
            return
        }
        mRemoteView.onStart()
    }

    override fun onStop(owner: LifecycleOwner) {
        if (disposed) {
            return
        }
        mRemoteView.onStop()

    }

    /**
     * Attaching to the Flutter view starts the camera and detaching stops it.
     */
    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
        start()
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
        stop()
    }

    /**
     * Fades the preview in over 800 ms, moves the RemoteView through start and resume, then
     * resumes continuous scanning.
     */
    fun start() {
        // 添加动画
        val alphaAnimation = AlphaAnimation(0f, 1f)
        alphaAnimation.duration = 800
        mRemoteView.startAnimation(alphaAnimation)
        mRemoteView.onStart()
        mRemoteView.onResume()
        mRemoteView.resumeContinuouslyScan()
    }

    /**
     * Reverses start in opposite order: scanning pauses first, then the RemoteView is paused and
     * stopped.
     */
    fun stop() {
        mRemoteView.pauseContinuouslyScan()
        mRemoteView.onPause()
        mRemoteView.onStop()
    }
}
