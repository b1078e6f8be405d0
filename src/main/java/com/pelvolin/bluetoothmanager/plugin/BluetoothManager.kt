/*
 * Connects a Flutter method channel to a Bluetooth RCSP controller and its OTA, translation and
 * box helpers, and reports the device's activity back to Dart. Dart calls enter through
 * onMethodCall. Most are posted to a single worker HandlerThread, and their replies are posted
 * back through mainHandler. Listeners registered with the controller send events to Dart with
 * channel.invokeMethod: scan results, connection and bond changes, OTA progress and translation
 * mode, data and errors. The order matters: onAttachedToEngine creates the channel and handlers,
 * "init" sets up the controller and the lateinit members, "initTranslate" must run before the
 * translate calls, and onDetachedFromEngine removes the listeners and stops the worker thread.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.jieli.bluetooth.bean.BleScanMessage
import com.jieli.bluetooth.bean.BluetoothOption
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.VoiceMode
import com.jieli.bluetooth.bean.device.DeviceInfo
import com.jieli.bluetooth.bean.device.alarm.AuditionParam
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell
import com.jieli.bluetooth.bean.device.eq.EqInfo
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.bean.response.ADVInfoResponse
import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.impl.JL_BluetoothManager
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.impl.rcsp.translation.TranslationImpl
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.bluetooth.utils.JL_Log
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.melleria.jlbledemo.ble.DhfBoxHelper
import com.pelvolin.bluetooth.manager.AITranslationImpl
import com.pelvolin.bluetooth.manager.HistoryDevice
import com.pelvolin.bluetooth.manager.OTAManager
import com.pelvolin.bluetooth.manager.RcspEventHandleTask
import com.pelvolin.bluetooth.manager.ScanDevice
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets
import org.json.JSONArray
import org.json.JSONObject

/** BluetoothManagerPlugin */
class BluetoothManager : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * btManager, btOp and rcspEventHandleTask are assigned only by the "init" call. Reading one
     * earlier throws UninitializedPropertyAccessException, and inside a worker task that comes
     * back to Dart as ASYNC_ERROR.
     */
    private lateinit var btManager: JL_BluetoothManager
    /**
     * Created on the first attach only; the isInitialized check keeps the same main-looper Handler
     * when the plugin is attached again.
     */
    lateinit var handler: Handler
    /**
     * Counts calls to startScan(); the "startScan" channel method calls btManager.scan directly
     * and leaves this count unchanged.
     */
    private var scanTime = 0
    /**
     * Cleared when translate mode is exited; being internal, it can be read and set by other code
     * in the same module.
     */
    internal var feed = false
    lateinit var translationDevice: BluetoothDevice
    internal val tag: String = "BluetoothManagerPlugin"
    /**
     * One instance lives as long as the plugin: initTranslate sets its decode listener and hands
     * it to TranslationImpl, and sendTranslateData writes audio into it.
     */
    private val mAITranslationImpl: AITranslationImpl = AITranslationImpl()
    /**
     * Stays null until initTranslate creates it; every translate call checks isInit and answers -1
     * while it is missing or not initialised.
     */
    internal var translationOp: TranslationImpl? = null
    private lateinit var mContext: Context
    private lateinit var channel: MethodChannel
    private lateinit var btOp: IBluetoothOperation
    /**
     * A non-null value marks that "init" finished; both "init" and onDetachedFromEngine test it
     * before setting up or removing listeners.
     */
    private var otaManager: OTAManager? = null
    private lateinit var rcspEventHandleTask: RcspEventHandleTask
    /**
     * Created on first use by dhfBoxConfigure or dhfBoxConnect and shared between them;
     * dhfBoxDestroy and cleanupHandlers destroy it and reset it to null.
     */
    private var dhfBoxHelper: DhfBoxHelper? = null
    private val EA = 234
    private val EB = 236
    private var traslateInit = -1

    // 自定义线程"管家"
    private var workerThread: HandlerThread? = null
    /**
     * Runs every posted channel task. Because there is one thread, tasks run one at a time in the
     * order they were posted, and a slow task delays the calls behind it.
     */
    private var workerHandler: Handler? = null

    // 主线程Handler，用于回调Flutter
    internal var mainHandler: Handler? = null
    private fun initHandlers() {
        // Called from each onAttachedToEngine, so every attach gets a fresh thread, which
        // cleanupHandlers stops on detach.
        workerThread = HandlerThread("BluetoothManagerWorkerThread").apply {
            start()
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to the worker right after start().
        workerHandler = Handler(workerThread!!.looper)
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 清理管家资源的方法
     */
    private fun cleanupHandlers() {
        // 清理任务队列
        workerHandler?.removeCallbacksAndMessages(null)
        workerHandler = null

        // 停止线程
        workerThread?.quitSafely()
        // quitSafely lets the task that is running finish and drops messages due later; join then
        // blocks the caller (the main thread during detach) until that task returns. An interrupt
        // ends the wait early and is ignored.
        try {
            workerThread?.join() // 等待线程结束
        } catch (e: InterruptedException) {
        }
        workerThread = null


        // Replies still queued for the main thread are removed here, so calls that were in flight
        // when the plugin detaches get no answer.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null

         // Destroying the helper here means a later dhfBoxConfigure or dhfBoxConnect after a
         // re-attach builds a new one.
         dhfBoxHelper?.destroy()
         dhfBoxHelper = null
    }
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the one the Dart side uses, or no calls arrive.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "bluetooth_manager")
        channel.setMethodCallHandler(this)  // 1. 注册方法监听器
        mContext = flutterPluginBinding.applicationContext
        if (!::handler.isInitialized) {
            handler = Handler(Looper.getMainLooper())
        }
        initHandlers()
    }

    /**
     * Runs [task] on the worker thread and answers 0 on the main thread, or an error if it throws.
     */
    private fun executeAsyncTask(task: () -> Unit, result: MethodChannel.Result) {
        // workerHandler is null before onAttachedToEngine and after cleanupHandlers; in that
        // window nothing is posted and result is never answered.
        workerHandler?.post {
            try {
                task()
                // The reply is 0 as soon as task returns, because the tasks given here only start
                // SDK requests; their outcomes reach Dart later through events or callbacks.
                mainHandler?.post { result.success(0) }
            } catch (e: Exception) {
                mainHandler?.post { result.error("ASYNC_ERROR", e.message, null) }
            }
        }
    }

    /**
     * Runs [task] on the worker thread and answers its value on the main thread, or an error if it throws.
     */
    private fun executeAsyncTaskWithResult(task: () -> Any, result: MethodChannel.Result) {
        workerHandler?.post {
            try {
                val value = task()
                // value goes through Flutter's standard codec, so tasks return Int, Boolean,
                // String, List or Map values that it can encode.
                mainHandler?.post { result.success(value) }
            } catch (e: Exception) {
                mainHandler?.post { result.error("ASYNC_ERROR", e.message, null) }
            }
        }
    }

    fun startScan(): Boolean {
        // Scans for 10 * 1000 = 10000 ms and returns true only when scan reports 0.
        scanTime++
        return btManager.scan(10 * 1000) == 0
    }

    fun stopScan(): Int {
        return btManager.stopScan()
    }

    fun connectScanDevice(address: String): Int {
        // Returns 0 even when no device is found for the address or the connect fails; the real
        // outcome arrives as an onConnection event.
        val bluetoothDevice = BluetoothUtil.getRemoteDevice(address)
        if (null != bluetoothDevice) {
            btManager.connect(bluetoothDevice, 1)
        }
        return 0
    }

    fun disconnectDevice(mac: String) {
        // An address with no device behind it makes this return without doing anything.
        val bluetoothDevice = BluetoothUtil.getRemoteDevice(mac) ?: return
        btManager.disconnect(bluetoothDevice)
    }

    fun reconnectHistory(address: String?, onResult: ((Int) -> Unit)?) {
        val historyBluetoothDevice = getHistoryDevice(address)
        // -1 when the address is not in the history list or no device can be had for it.
        if (historyBluetoothDevice != null) {
            val bluetoothDevice = BluetoothUtil.getRemoteDevice(address)
            if (null != bluetoothDevice) {
                // Any scan is stopped before the reconnect is started, which is given a 40000 ms
                // timeout.
                stopScan()
                btOp.reconnectHistoryBluetoothDevice(
                    historyBluetoothDevice, 40000L, ReconnectHistoryCallback(onResult)
                )
            } else onResult?.invoke(-1)
        } else onResult?.invoke(-1)
    }

    fun onCleared() {
        // Undoes what "init" added to btManager and stops a running scan.
        btManager.removeEventListener(btCallback)
        stopScan()
    }

    fun getHistoryList(loadConnectionStatus: Boolean = true): List<HistoryDevice> {
        val list: MutableList<HistoryDevice> = ArrayList()

        // With Bluetooth off the list comes back empty, whatever history is stored.
        if (BluetoothUtil.isBluetoothEnable()) {
            val historyList = btManager.historyBluetoothDeviceList
            for (historyBluetoothDevice in historyList) {
                val historyDevice = HistoryDevice(historyBluetoothDevice)
                // Passing false skips the per-device getDeviceConnection lookup;
                // removeHistoryDevice does this because it only compares names and addresses.
                if (loadConnectionStatus) {
                    historyDevice.setConnection(getDeviceConnection(historyDevice.device))
                }
                list.add(historyDevice)
            }
        }
        return list
    }

    private fun isHistoryDevice(device: BluetoothDevice): Boolean {
        val historyList = btManager.historyBluetoothDeviceList
        if (historyList != null) {
            for (history in historyList) {
                // Matching is left to isMatchDevice, not plain string equality of the two
                // addresses.
                if (btManager.isMatchDevice(history.address, device.address)) {
                    return true
                }
            }
        }
        return false
    }

    fun isConnected(device: BluetoothDevice): Boolean {
        return btManager.isConnectedBtDevice(device)
    }

    fun isSppConnected(device: BluetoothDevice): Boolean {
        return btOp.isConnectedSppDevice(device)
    }

    fun isBleConnected(device: BluetoothDevice): Boolean {
        return btOp.isConnectedBLEDevice(device)
    }

    fun isConnecting(): Boolean {
        return btOp.isConnecting
    }

    /**
     * Also true while btManager is reconnecting, even if no scan is running.
     */
    val isScanning: Boolean
        get() = btOp.isScanning || btManager.isReconnecting

    /**
     * 0: disconnected, 1: connected, 3: connecting.
     */
    fun getDeviceConnection(device: BluetoothDevice?): Int {
        if (null == device) return 0
        // Connected is checked first, so a device that is connected and also the connecting device
        // gives 1; any device matching neither check gives 0, the same as null.
        if (isConnected(device)) return 1
        if (BluetoothUtil.deviceEquals(device, btOp.connectingDevice)) return 3
        return 0
    }

    fun getDeviceInfo(device: BluetoothDevice?): DeviceInfo? {
        if (device == null) return null
        return btManager.getDeviceInfo(device)
    }

    fun getHistoryDevice(address: String?): HistoryBluetoothDevice? {
        // Stored entries with a null or empty address are skipped, and a null address argument
        // matches nothing, so it returns null.
        val list = btManager.historyBluetoothDeviceList
        for (device in list) {
            if (!device.address.isNullOrEmpty() && device.address == address) {
                return device
            }
        }
        return null
    }

    fun getUsingDevice(): BluetoothDevice? {
        return btManager.connectedDevice
    }

    /**
     * Registered with btManager in "init" and removed in onDetachedFromEngine and onCleared. Every
     * callback here sends an event to Dart through the send helpers below.
     */
    private val btCallback = object : BluetoothCallbackImpl() {
        override fun onAdapterStatus(bEnabled: Boolean, bHasBle: Boolean) {
        }

        @SuppressLint("MissingPermission")
        override fun onDiscovery(bluetoothDevice: BluetoothDevice?, bleScanMessage: BleScanMessage?) {
            // Results are ignored while a reconnect is running, and so are devices with no name or
            // no scan message, so none of these reach Dart or trigger auto-connect.
            if (null == bluetoothDevice || null == bleScanMessage || btManager.isReconnecting
                || bluetoothDevice.name.isNullOrEmpty()
            ) return
            val scanDevice = ScanDevice(bluetoothDevice, bleScanMessage)
            scanDevice.connection = getDeviceConnection(bluetoothDevice)
            // The device is reported to Dart before the auto-connect decision, so Dart sees it
            // even when a connect follows at once.
            sendDiscoveryDevices(bluetoothDevice, bleScanMessage)
            //判断是否可以自动连接
            if (isHistoryDevice(bluetoothDevice)
                && null == getUsingDevice() && !btOp.isConnecting && scanDevice.connection == 0) {
                // Auto-connect happens only for a device in the history list, when nothing is in
                // use, no connect is in progress and this device's state is 0.
                connectScanDevice(scanDevice.device.address)
            }
        }

        override fun onDiscoveryStatus(bBle: Boolean, bStart: Boolean) {
        }

        override fun onConnection(bluetoothDevice: BluetoothDevice?, status: Int) {
            // The base implementation runs before the null check and the Dart event.
            super.onConnection(bluetoothDevice, status)
            if (null == bluetoothDevice) return
            // translationDevice keeps the last device reported by any connection event, whatever the
            // status; translation output is sent under it.
            translationDevice = bluetoothDevice
            sendConnectState(bluetoothDevice, status)
            // Status 1 is treated as connected, as in sendConnectState; only then is the
            // advertising info requested from the new device.
            if (status == 1) {
                rcspEventHandleTask.getAdvInfo(bluetoothDevice)
               getDeviceInfo(bluetoothDevice)
            }
        }

        override fun onBondStatus(bluetoothDevice: BluetoothDevice?, status: Int) {
            // The in-progress bonding state is filtered out, so Dart only sees the settled bond
            // states.
            if (null == bluetoothDevice || status == BluetoothDevice.BOND_BONDING) return
            sendBondState(bluetoothDevice, status)
        }
    }
    /**
     * Passed to enterMode. Mode changes and audio with a null device or payload are dropped, but
     * errors are forwarded even when the device is null.
     */
    internal val translationCallback = object : TranslationCallback {
        override fun onModeChange(device: BluetoothDevice?, mode: TranslationMode?) {
            if (device != null && mode != null) {
                sendTranslateMode(device, mode)
            }
        }

        override fun onReceiveAudioData(device: BluetoothDevice?, data: AudioData?) {
            if (device != null && data != null) {
                // No dataSource is passed, so these events reach Dart with a null dataSource.
                sendTranslateData(device, data.audioData)
            }
        }

        override fun onError(device: BluetoothDevice?, code: Int, message: String?) {
            sendTranslateError(device, code, message)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The handler is removed first so that no new Dart calls arrive while the listeners and
        // threads are torn down.
        channel.setMethodCallHandler(null)
        // The listeners that init registered with the controller no longer hold this plugin.
        if (otaManager != null) {
            btManager.removeEventListener(btCallback)
            RCSPController.getInstance().removeBTRcspEventCallback(rcspEventHandleTask)
            otaManager = null
        }
        cleanupHandlers() // 清理资源
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            // Exceptions thrown here on the calling thread fall to the outer catch and are
            // answered -1. Exceptions inside executeAsyncTask or executeAsyncTaskWithResult are
            // answered as ASYNC_ERROR instead.
            when (call.method) {
                "startScan" ->{
                    executeAsyncTaskWithResult({
                        // The time defaults to 10000 ms, and scan's return code is passed back as
                        // is; scanTime is not updated on this path.
                        val time = call.argument<Int>("time") ?: 10000
                        btManager.scan(time)
                    }, result)                 }
                "stopScan" ->{
                    executeAsyncTaskWithResult({stopScan()}, result)                 }
                "connectDevice" -> {
                    val address = call.argument<String>("address")
                    // A missing address is answered -1 at once, without posting to the worker.
                    if (address == null) {
                        result.success(-1)
                        return
                    }

                    executeAsyncTaskWithResult({connectScanDevice(address)}, result)                }
                "disconnectDevice" -> {
                    // A device must match both the name and the address arguments; every match is
                    // disconnected, and the reply is 0 if at least one matched, otherwise -1.
                    executeAsyncTaskWithResult({
                        var found = false
                        for (device in btManager.connectedDeviceList) {
                            if (!device.name.isNullOrEmpty() && device.name.isNotEmpty()
                                && device.name == call.argument<String>("name")
                                && device.address == call.argument<String>("address")
                            ) {
                                btManager.disconnect(device)
                                found = true
                            }
                        }
                        if (found) 0 else -1
                    }, result)                 }
                "reconnect" -> {
                    val address = call.argument<String>("address")
                    // No helper is used here; the reply to Dart is left to
                    // ReconnectResultCallback, which is given this plugin and result.
                    workerHandler?.post {
                        reconnectHistory(address, ReconnectResultCallback(this, result))
                    }
                }
                "switchConnectedDevice" ->{
                    // Uses the same name and address match as disconnectDevice, and
                    // switchConnectedDevice is called for every device that matches.
                    executeAsyncTaskWithResult({
                        var found = false
                        for (device in btManager.connectedDeviceList) {
                            if (!device.name.isNullOrEmpty()
                                && device.name == call.argument<String>("name")
                                && device.address == call.argument<String>("address")
                            ) {
                                btManager.switchConnectedDevice(device)
                                found = true
                            }
                        }
                        if (found) 0 else -1
                    }, result)
                }
                "startOTA" ->{
                    executeAsyncTaskWithResult({
                        // Before "init" otaManager is null, so the comparison with true fails and
                        // the reply is -1, the same as when no device is connected.
                        if (otaManager?.isConnectedDevice == true) {
                            val otaFile = call.argument<String>("otaFile")
                            // rejects a missing path before the update starts
                            File(otaFile)
                            otaManager?.bluetoothOption?.setFirmwareFilePath(otaFile)
                            // Each upgrade callback is forwarded as an onOTAStatus event whose
                            // "function" names the callback, with its arguments in "arg".
                            otaManager?.startOTA(object : IUpgradeCallback {
                                override fun onStartOTA() {
                                    sendOTAStatus(otaManager?.connectedDevice, "onStartOTA", emptyMap())
                                }

                                override fun onNeedReconnect(addr: String?, isNewReconnectWay: Boolean) {
                                    sendOTAStatus(
                                        otaManager?.connectedDevice, "onNeedReconnect",
                                        mapOf("address" to addr, "isNewReconnectWay" to isNewReconnectWay)
                                    )
                                }

                                override fun onProgress(type: Int, progress: Float) {
                                    sendOTAStatus(
                                        otaManager?.connectedDevice, "onProgress",
                                        mapOf("type" to type, "progress" to progress)
                                    )
                                }

                                override fun onStopOTA() {
                                    sendOTAStatus(otaManager?.connectedDevice, "onStopOTA", emptyMap())
                                }

                                override fun onCancelOTA() {
                                    sendOTAStatus(otaManager?.connectedDevice, "onCancelOTA", emptyMap())
                                }

                                override fun onError(error: com.jieli.jl_bt_ota.model.base.BaseError?) {
                                    sendOTAStatus(
                                        otaManager?.connectedDevice, "onError",
                                        mapOf("code" to error?.code, "message" to error?.message)
                                    )
                                }
                            })
                            // 0 only means the upgrade was started; how it ends is reported later
                            // through onStopOTA, onCancelOTA or onError events.
                            0
                        } else {
                            -1
                        }
                    }, result)
                }
                "getHistoryDevice" ->{
                    executeAsyncTaskWithResult({
                        val list = ArrayList<Map<String, Any?>>()
                        for (device in getHistoryList()) {
                            val history = device.history
                            val map = HashMap<String, Any?>()
                            map["name"] = history.name
                            map["address"] = history.address
                            // Only state 1 counts as connected; a device that is connecting (3) is
                            // reported as false.
                            map["connected"] = 1 == device.connection
                            list.add(map)
                        }
                        list
                    }, result)
                }
                "getDeviceInfo"->{
                    executeAsyncTaskWithResult({
                        // This reads the controller's current device info, not per-device info. If
                        // there is none, the property access throws and Dart gets ASYNC_ERROR.
                        val deviceInfo = RCSPController.getInstance().deviceInfo
                        val map = HashMap<String, Any?>()
                        map["versionName"] = deviceInfo.versionName
                        map["versionCode"] = deviceInfo.versionCode
                        map["protocolVersion"] = deviceInfo.protocolVersion
                        // Both addresses lose their colons and are lowercased, so
                        // "AA:BB:CC:DD:EE:FF" is sent as "aabbccddeeff".
                        map["edrAddr"] = deviceInfo.edrAddr.replace(":", "").lowercase()
                        map["bleAddr"] = deviceInfo.bleAddr.replace(":", "").lowercase()
                        map["edrStatus"] = deviceInfo.edrStatus
                        map["name"] = deviceInfo.name
                        map["license"] = deviceInfo.license
                        map["volume"] = deviceInfo.volume
                        map["maxVol"] = deviceInfo.maxVol
                        map["quantity"] = deviceInfo.quantity
                        map["sdkType"] = deviceInfo.sdkType
                        map
                    }, result)
                }
                "getUsingDevice"->{
                    executeAsyncTaskWithResult({
                        val map = HashMap<String, Any?>()
                        // With no device in use, both values are null, but the map is still
                        // returned.
                        map["name"] = RCSPController.getInstance().usingDevice?.name
                        map["address"] = RCSPController.getInstance().usingDevice?.address
                        map
                    }, result)

                }
                "getConnectedDevice"->{
                    executeAsyncTaskWithResult({
                        val list = ArrayList<Map<String, Any?>>()
                        // The using device, if any, comes first. It appears again if it is also in
                        // connectedDeviceList.
                        val usingMap = HashMap<String, Any?>()
                        usingMap["name"] = RCSPController.getInstance().usingDevice?.name
                        usingMap["address"] = RCSPController.getInstance().usingDevice?.address
                        if (RCSPController.getInstance().usingDevice != null) list.add(usingMap)
                        for (device in btManager.connectedDeviceList) {
                            val map = HashMap<String, Any?>()
                            map["name"] = device.name
                            map["address"] = device.address
                            list.add(map)
                        }
                        list
                    }, result)
                }
                "enterTranslateMode"->{
                    workerHandler?.post {
                        val replied = AtomicBoolean(false)
                        // The check runs on the worker thread, and -1 is the reply until
                        // initTranslate has finished.
                        if (translationOp?.isInit == true) {
                            val currentMode = translationOp?.translationMode?.mode
                            if (currentMode != null && currentMode != 0) {
                                // leave the active mode first, then enter the requested one
                                translationOp?.exitMode(TranslationModeCallback(this, call))
                            } else {
                                // Missing arguments fall back to mode 2 and AUDIO_TYPE_OPUS, and
                                // the strategy falls back to 0; the last two constructor arguments
                                // are fixed at 1 and 16000.
                                val mode = TranslationMode(
                                    call.argument<Int>("mode") ?: 2,
                                    call.argument<Int>("audioType") ?: AITranslationImpl.AUDIO_TYPE_OPUS, 1, 16000
                                )
                                translationOp?.enterMode(
                                    mode.setRecordingStrategy(call.argument<Int>("strategy") ?: 0),
                                    translationCallback
                                )
                            }
                            // This replies 0 as soon as the requests are issued, before exitMode
                            // or enterMode report back. An exit that fails leaves the old mode
                            // active and comes as an onTranslateError event; mode changes arrive
                            // later as onTranslateMode events.
                            if (replied.compareAndSet(false, true)) {
                                mainHandler?.post { result.success(0) }
                            }
                        } else if (replied.compareAndSet(false, true)) {
                            mainHandler?.post { result.success(-1) }
                        }
                    }                }
                "exitTranslateMode"->{
                    workerHandler?.post {
                        val replied = AtomicBoolean(false)
                        if (translationOp?.isInit == true) {
                            feed = false
                            JL_Log.e(tag, "exitTranslateMode" + translationOp?.translationMode?.mode)
                            // When translationMode itself is null, null != 0 is true, so exitMode
                            // is still called.
                            if (translationOp?.translationMode?.mode != 0) {
                                translationOp?.exitMode(ExitTranslateModeCallback(this))
                            }
                            JL_Log.e(tag, "exitTranslateMode\u9000\u51fa\u8d70\u5230\u4e86\u5916\u9762")
                            // As with entering, 0 is replied without waiting for the exitMode
                            // callback.
                            if (replied.compareAndSet(false, true)) {
                                mainHandler?.post { result.success(0) }
                            }
                        } else if (replied.compareAndSet(false, true)) {
                            mainHandler?.post { result.success(-1) }
                        }
                    }                }
                "sendTranslateData"->{
                    executeAsyncTaskWithResult({
                        if (translationOp?.isInit == true) {
                            val audio = call.argument<ByteArray>("audio")
                            // The audioType argument is required: if it is missing, !! throws, and
                            // Dart gets ASYNC_ERROR.
                            val audioType = call.argument<Int>("audioType")!!
                            val dataSource = call.argument<Int>("dataSource")
                            if (audio != null) {
                                // Only JLA_V2 audio passes dataSource along; any other audioType
                                // is written as Opus.
                                if (audioType == AITranslationImpl.AUDIO_TYPE_JLA_V2) {
                                    mAITranslationImpl.writeJLAV2Data(dataSource, audio)
                                } else {
                                    mAITranslationImpl.writeOpusData(audio)
                                }
                                0
                            } else {
                                -1
                            }
                        } else {
                            -1
                        }
                    }, result)
                }
                "setLog" ->{
                    // This runs at once on the calling thread, and the one flag is used for both
                    // configureLog switches.
                    val enable = call.argument<Boolean>("log") ?: false
                    JL_Log.configureLog(mContext, enable, enable)
                    result.success(0)
                }
                "getEqInfo" ->{
                    executeAsyncTask({
                        // The request targets btManager.connectedDevice, while configureEqInfo
                        // targets usingDevice. The reply is 0 once the request is issued.
                        RCSPController.getInstance().getEqInfo(
                            btManager.connectedDevice, NoReplyRcspCallback(this))
                    }, result)
                }
                "configureEqInfo" ->{
                    executeAsyncTask({
                        // The arguments are turned into a string and parsed as a JSON object; a
                        // parse failure gives null, so the reply is ASYNC_ERROR.
                        val info = parseEqInfo(call.arguments.toString())
                            ?: throw IllegalArgumentException("Invalid EQ arguments")
                        RCSPController.getInstance().configEqInfo(
                            RCSPController.getInstance().usingDevice, info, NoReplyRcspCallback(this))
                    }, result)
                }
                "auditionAlarmBell" ->{
                    executeAsyncTaskWithResult({
                        try {
                            val usingDevice = RCSPController.getInstance().usingDevice
                            // When the using device is not connected, nothing is played, but the
                            // reply is still 0.
                            if (RCSPController.getInstance().isDeviceConnected(usingDevice)) {
                                val deviceInfo = RCSPController.getInstance().deviceInfo
                                // A cached default bell list is used when the device info has one;
                                // otherwise the list is read first and its first bell is played
                                // when the read succeeds.
                                if (deviceInfo.alarmDefaultBells == null) {
                                    RCSPController.getInstance().readAlarmDefaultBellList(
                                        usingDevice,
                                        object : OnRcspActionCallback<List<DefaultAlarmBell>> {
                                            override fun onSuccess(
                                                device: BluetoothDevice?,
                                                message: List<DefaultAlarmBell>?
                                            ) {
                                                // An empty or missing list plays nothing, and read
                                                // errors are ignored; Dart has already been answered
                                                // 0 by then.
                                                if (message.isNullOrEmpty()) return
                                                val param = AuditionParam()
                                                param.setType(0)
                                                param.setDev(0)
                                                param.setCluster(message[0].index)
                                                param.setName(message[0].name)
                                                RCSPController.getInstance().auditionAlarmBell(usingDevice, param, null)
                                            }

                                            override fun onError(device: BluetoothDevice?, error: BaseError?) {
                                            }
                                        })
                                } else {
                                    val alarmDefaultBells = deviceInfo.alarmDefaultBells
                                    val param = AuditionParam()
                                    param.setType(0)
                                    param.setDev(0)
                                    // A cached but empty list throws here, and the inner catch
                                    // answers -1.
                                    param.setCluster(alarmDefaultBells[0].index)
                                    param.setName(alarmDefaultBells[0].name)
                                    RCSPController.getInstance().auditionAlarmBell(usingDevice, param, null)
                                }
                            }
                            // 0 means the request was issued, not that the bell played.
                            0
                        } catch (e: Exception) {
                            // Errors are caught here and answered -1, so this call never reaches
                            // the ASYNC_ERROR path.
                            e.printStackTrace()
                            -1
                        }
                    }, result)
                }
                "stopPlayAlarmBell" ->{
                    workerHandler?.post {
                        // The flag and result are handed to OnceResultCallback, which answers Dart
                        // once stopPlayAlarmBell calls it.
                        val replied = AtomicBoolean(false)
                        RCSPController.getInstance().stopPlayAlarmBell(
                            RCSPController.getInstance().usingDevice, OnceResultCallback(replied, this, result))
                    }                }
                "getVoiceMode" ->{
                    workerHandler?.post {
                        val controller = RCSPController.getInstance()
                        // The answer comes from this one-shot event listener, not from the
                        // getCurrentVoiceMode callback below. The listener removes itself on its
                        // first event.
                        controller.addBTRcspEventCallback(VoiceModeCallback(this, controller, result))
                        controller.getCurrentVoiceMode(controller.usingDevice, VoiceModeActionCallback(this))
                    }                }
                "setVoiceMode" ->{
                    workerHandler?.post {
                        val replied = AtomicBoolean(false)
                        val controller = RCSPController.getInstance()
                        val arguments = call.arguments as Map<String, Any?>
                        val mode = VoiceMode()
                        // Each field that is missing or not an Int is sent as 0.
                        mode.setMode((arguments["mode"] as? Int) ?: 0)
                        mode.setLeftMax((arguments["leftMax"] as? Int) ?: 0)
                        mode.setLeftCurVal((arguments["leftCurVal"] as? Int) ?: 0)
                        mode.setRightMax((arguments["rightMax"] as? Int) ?: 0)
                        mode.setRightCurVal((arguments["rightCurVal"] as? Int) ?: 0)
                        controller.setCurrentVoiceMode(
                            controller.usingDevice, mode, OnceResultCallback(replied, this, result))
                    }                }
                "getAdvInfo" ->{
                    executeAsyncTask({
                        rcspEventHandleTask.getAdvInfo(RCSPController.getInstance().usingDevice)
                    }, result)
                }
                "configureKeySetting" ->{
                    executeAsyncTask({
                        // Bad arguments, such as a missing key or a non-Int value in
                        // parseKeySettingsList, abort the whole list and are answered as
                        // ASYNC_ERROR.
                        try {
                            val arguments = call.arguments as List<Map<String, Any>>
                            val list = parseKeySettingsList(arguments)
                            RCSPController.getInstance().configKeySettings(
                                RCSPController.getInstance().usingDevice, list, NoReplyRcspCallback(this))
                        } catch (e: Exception) {
                            throw e
                        }
                    }, result)
                }
                "configureMixedRcsp" ->{
                    workerHandler?.post {
                        try {
                            // The controller is set to priority 1, keeps devices with no name,
                            // allows multiple devices, skips device auth and uses a 20000 ms
                            // timeout.
                            val option = BluetoothOption.createDefaultOption().setPriority(1).setSkipNoNameDev(false)
                                .setUseMultiDevice(true).setUseDeviceAuth(false).setTimeoutMs(20000)
                            RCSPController.getInstance().configure(option)
                            mainHandler?.post { result.success(0) }
                        } catch (e: Exception) {
                            mainHandler?.post { result.error("CONFIGURE_ERROR", e.message, null) }
                        }
                    }
                }
                "sendCustomCmd" ->{
                    workerHandler?.post {
                        val arguments = call.arguments as Map<String, Any?>
                        // A byte argument takes precedence over text, and toByte keeps only the
                        // low 8 bits, so 300 is sent as 44. Text is encoded as UTF-8, and if
                        // neither is given the payload is empty.
                        val cmdByte = (arguments["customCmdByte"] as? Number)?.toByte()
                        val cmdText = arguments["customCmdText"] as? String
                        val cmd = if (cmdByte == null) {
                            CommandBuilder.buildCustomCmd((cmdText ?: "").toByteArray(Charsets.UTF_8))
                        } else {
                            CommandBuilder.buildCustomCmd(byteArrayOf(cmdByte))
                        }
                        val controller = RCSPController.getInstance()
                        controller.sendRcspCommand(
                            controller.usingDevice, cmd, CustomCmdCallback(this, result))
                    }
                }
                "setWorkMode" ->{
                    workerHandler?.post {
                        val workMode = (call.arguments as? Int) ?: 0
                        // A work mode of 0 is sent as 1 and any other value as 2; for example, 3
                        // becomes 2, and a non-Int argument counts as 0 and is sent as 1.
                        val value = if (workMode == 0) 1 else 2
                        val replied = AtomicBoolean(false)
                        val controller = RCSPController.getInstance()
                        controller.modifyDeviceSettingsInfo(
                            controller.usingDevice, 5, byteArrayOf(value.toByte()),
                            WorkModeCallback(workMode, value, replied, this, result))
                    }
                }
                "getCallState" ->{
                    // Answered at once on the calling thread; before "init" the reply is false.
                    result.success(if (::rcspEventHandleTask.isInitialized) rcspEventHandleTask.currentCallState else false)
                }
                "clearHistoryDeviceRecord" ->{
                    // The reply is 0 once the clear is requested.
                    executeAsyncTask({ btManager.clearHistoryDeviceRecord() }, result)
                }
                "removeHistoryDevice" ->{
                    executeAsyncTask({
                        val name = call.argument<String>("name")
                        val address = call.argument<String>("address")
                        // Every history entry whose name and address both equal the arguments is
                        // removed. If nothing matches, or Bluetooth is off and the list is empty,
                        // the reply is still 0.
                        for (device in getHistoryList(false)) {
                            val history = device.history
                            if (history.name == name && history.address == address) {
                                btManager.removeHistoryDevice(history, RemoveHistoryDeviceCallback(this))
                            }
                        }
                    }, result)
                }
                "dhfBoxConfigure" ->{
                    workerHandler?.post {
                        try {
                            // The helper is created only if missing, so dhfBoxConnect reuses the
                            // one configured here.
                            if (dhfBoxHelper == null) {
                                dhfBoxHelper = DhfBoxHelper(mContext)
                            }
                            dhfBoxHelper?.configureBoxOption()
                            mainHandler?.post { result.success(0) }
                        } catch (e: Exception) {
                            mainHandler?.post { result.error("CONFIGURE_ERROR", e.message, null) }
                        }
                    }
                }
                "initTranslate" ->{
                    workerHandler?.post {
                        val replied = AtomicBoolean(false)
                        // A second initTranslate after a successful one is answered 0 without
                        // building a new TranslationImpl.
                        if (translationOp?.isInit == true) {
                            if (replied.compareAndSet(false, true)) {
                                mainHandler?.post { result.success(0) }
                            }
                            return@post
                        }
                        // The decode listener is set before TranslationImpl is created so that
                        // decoded output is forwarded from the start. It sends to translationDevice,
                        // which only onConnection sets, so a device must have connected first.
                        mAITranslationImpl.setOnDecodeStreamCallbackListener(DecodeStreamListener(this))
                        // The reply to this call is left to TranslateActionCallback, which
                        // receives the replied flag and result.
                        translationOp = TranslationImpl(
                            RCSPController.getInstance().rcspOp, mAITranslationImpl,
                            TranslateActionCallback(this, replied, result))
                    }                }
                "dhfBoxConnect" ->{
                    workerHandler?.post {
                        val replied = AtomicBoolean(false)
                        // A Flutter Result can be answered only once, so the replied flag lets
                        // only the first error, connect or failure outcome through.
                        fun postError(code: String, message: String?, details: String? = null) {
                            if (replied.compareAndSet(false, true)) {
                                mainHandler?.post { result.error(code, message, details) }
                            }
                        }

                        fun postEvent(event: HashMap<String, Any>) {
                            if (replied.compareAndSet(false, true)) {
                                mainHandler?.post { result.success(event) }
                            }
                        }
                        try {
                            val arguments = call.arguments as Map<String, Any?>
                            val address = arguments["address"] as? String
                            if (address == null) {
                                postError("INVALID_ARGUMENT", "Device address is required")
                                return@post
                            }
                            val remoteDevice = BluetoothUtil.getRemoteDevice(address)
                            // An address with no device behind it is answered with
                            // DEVICE_NOT_FOUND before the helper is touched.
                            if (remoteDevice == null) {
                                postError("DEVICE_NOT_FOUND", "Device not found: $address")
                                return@post
                            }
                            if (dhfBoxHelper == null) {
                                dhfBoxHelper = DhfBoxHelper(mContext)
                            }
                            // Both outcomes are answered as success maps, with "type" telling them
                            // apart.
                            dhfBoxHelper?.setCallback(object : DhfBoxHelper.Callback {
                                override fun onConnected(device: BluetoothDevice) {
                                    postEvent(hashMapOf<String, Any>("type" to "success", "address" to device.address))
                                }

                                override fun onFailed(reason: String) {
                                    postEvent(hashMapOf<String, Any>("type" to "failure", "reason" to reason))
                                }
                            })
                            dhfBoxHelper?.connect(remoteDevice)
                        } catch (e: Exception) {
                            // Exceptions are also reported as a success map with type "failure",
                            // not through result.error.
                            val event = HashMap<String, Any>()
                            event["type"] = "failure"
                            event["reason"] = e.message.toString()
                            postEvent(event)
                        }
                    }                }
                "dhfBoxDisconnect" ->{
                    workerHandler?.post {
                        try {
                            dhfBoxHelper?.disconnect()
                            // The reply is 0 even when no helper exists and nothing was
                            // disconnected.
                            mainHandler?.post { result.success(0) }
                        } catch (e: Exception) {
                            mainHandler?.post { result.error("DISCONNECT_ERROR", e.message, null) }
                        }
                    }
                }
                "dhfBoxDestroy" ->{
                    workerHandler?.post {
                        try {
                            // After destroy the field is null, so the next configure or connect
                            // creates a new helper.
                            dhfBoxHelper?.destroy()
                            dhfBoxHelper = null
                            mainHandler?.post { result.success(0) }
                        } catch (e: Exception) {
                            mainHandler?.post { result.error("DESTROY_ERROR", e.message, null) }
                        }
                    }
                }
                "dhfDisconnectEarphoneEdr" ->{
                    workerHandler?.post {
                        try {
                            val helper = dhfBoxHelper
                            if (helper != null) {
                                // The reply waits until the helper runs this lambda; with no
                                // helper the reply is NOT_CONNECTED.
                                helper.disconnectEarphoneEdr {
                                    mainHandler?.post { result.success(0) }
                                }
                            } else {
                                mainHandler?.post {
                                    result.error("NOT_CONNECTED", "DhfBoxHelper not initialized", null)
                                }
                            }
                        } catch (e: Exception) {
                            mainHandler?.post { result.error("DISCONNECT_ERROR", e.message, null) }
                        }
                    }                }
                "init" ->{
                    executeAsyncTask({
                        // Full logging for both libraries, including saving to a log file, is
                        // turned on at each init, whatever setLog chose before.
                        JL_Log.configureLog(mContext, true, true)
                        com.jieli.jl_bt_ota.util.JL_Log.setLog(true)
                        com.jieli.jl_bt_ota.util.JL_Log.setIsSaveLogFile(mContext, true)
                        // The log settings above are applied on every call. Once the controller is
                        // initialised and this plugin is set up on it, the rest of setup is skipped
                        // and the reply is 0.
                        if (RCSPController.isInit() && otaManager != null) {
                            return@executeAsyncTask
                        }
                        val option = BluetoothOption.createDefaultOption()
                        option.setUseMultiDevice(true)
                        option.setSkipNoNameDev(false)
                        // A plugin attached to a new engine sets itself up on the controller already
                        // initialised.
                        if (!RCSPController.isInit()) RCSPController.init(mContext, option)
                        // The order follows the dependencies: btManager must exist before
                        // btCallback is added and btOp is read, and the event task gets the
                        // channel so it can send events to Dart.
                        btManager = RCSPController.getInstance().bluetoothManager
                        btManager.addEventListener(btCallback)
                        btOp = btManager.bluetoothOperation
                        rcspEventHandleTask = RcspEventHandleTask(channel, RCSPController.getInstance())
                        RCSPController.getInstance().addBTRcspEventCallback(rcspEventHandleTask)
                        val ota = OTAManager(mContext)
                        // otaManager is set only after the controller listeners are added, so the
                        // guard above and onDetachedFromEngine treat init as complete only from
                        // here.
                        otaManager = ota
                        ota.registerBluetoothCallback(object : BtEventCallback() {
                            override fun onConnection(device: BluetoothDevice?, status: Int) {
                                sendOTAStatus(device, "onConnection", mapOf("status" to status))
                            }
                        })
                    }, result)
                }
                "getPlatformVersion" ->{
                    print("One")
                    // Answered at once on the calling thread.
                    result.success("Android ${Build.VERSION.RELEASE}")
                }
                else -> {
                    print("Unknown number")
                    // Any method name not handled above is reported to Dart as not implemented.
                    result.notImplemented()

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions thrown on the calling thread are answered as success with -1, not as a
            // Flutter error.
            result.success(-1)
        }


    }

    private fun parseEqInfo(json: String): EqInfo? {
        // Malformed JSON gives null, which configureEqInfo answers as ASYNC_ERROR.
        return try {
            val jsonObject = JSONObject(json)
            val mode = jsonObject.optInt("mode", 0)
            val dynamic = jsonObject.optBoolean("dynamic", false)
            jsonObject.optInt("count", 10)
            // A missing "value" or "freqs" array becomes an empty array; "mode" defaults to 0 and
            // "dynamic" to false.
            val values = parseJsonArrayToByteArray(jsonObject.optJSONArray("value"))
            val freqs = parseJsonArrayToIntArray(jsonObject.optJSONArray("freqs"))
            val info = EqInfo(mode, values, freqs)
            info.setDynamic(dynamic)
            info
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun parseJsonArrayToByteArray(jsonArray: JSONArray?): ByteArray {
        if (jsonArray == null) {
            return ByteArray(0)
        }
        // Entries that are not numbers become 0, and toByte keeps the low 8 bits, so 200 becomes
        // -56.
        val bytes = ByteArray(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            bytes[i] = jsonArray.optInt(i, 0).toByte()
        }
        return bytes
    }

    private fun parseJsonArrayToIntArray(jsonArray: JSONArray?): IntArray {
        if (jsonArray == null) {
            return IntArray(0)
        }
        val ints = IntArray(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            // Entries that are not numbers become 0, and fractional numbers are truncated, so 2.7
            // becomes 2.
            ints[i] = jsonArray.optInt(i, 0)
        }
        return ints
    }

    private fun parseKeySettingsList(keySettingsList: List<Map<String, Any>>): List<ADVInfoResponse.KeySettings> {
        val list = ArrayList<ADVInfoResponse.KeySettings>()
        for (map in keySettingsList) {
            val settings = ADVInfoResponse.KeySettings()
            // A Long value, which is how Dart sends an int that does not fit in 32 bits, also
            // fails this cast.
            settings.setKeyNum(map["keyNum"] as Int)
            settings.setAction(map["action"] as Int)
            settings.setFunction(map["function"] as Int)
            list.add(settings)
        }
        return list
    }

    private fun sendBondState(device: BluetoothDevice, status: Int) {
        // A failure while building or sending the event is printed, and the event is dropped.
        try {
            val deviceMap = HashMap<String, Any>()
            deviceMap["name"] = device.name ?: ""
            deviceMap["address"] = device.address ?: ""
            val map = HashMap<String, Any>()
            map["device"] = deviceMap
            map["bond_status"] = status
            channel.invokeMethod("onBondStatus", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendConnectState(device: BluetoothDevice?, status: Int) {
        try {
            val deviceMap = HashMap<String, Any>()
            deviceMap["name"] = device?.name ?: ""
            deviceMap["address"] = device?.address ?: ""
            // Only status 1 is sent as connected: true; every other status is false.
            deviceMap["connected"] = status == 1
            val map = HashMap<String, Any>()
            map["device"] = deviceMap
            map["connect_status"] = status
            println("connect_status=====>$status")
            channel.invokeMethod("onConnection", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendDiscoveryDevices(device: BluetoothDevice, bleScanMessage: BleScanMessage?) {
        try {
            val map = HashMap<String, Any>()
            map["name"] = device.name ?: ""
            map["address"] = device.address ?: ""
            map["connected"] = isConnected(device)
            // When there is no scan message the rssi is sent as 0.
            map["rssi"] = bleScanMessage?.rssi ?: 0
            channel.invokeMethod("discoveryDevices", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendOTAStatus(device: BluetoothDevice?, function: String, arg: Map<String, Any?>) {
        try {
            val deviceMap = HashMap<String, Any?>()
            // With a null device, the device map is sent empty.
            if (device != null) {
                deviceMap["name"] = device.name
            }
            if (device != null) {
                deviceMap["address"] = device.address
            }
            val map = HashMap<String, Any?>()
            map["device"] = deviceMap
            map["function"] = function
            map["arg"] = arg
            channel.invokeMethod("onOTAStatus", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendTranslateError(device: BluetoothDevice?, code: Int, message: String?) {
        try {
            val deviceMap = HashMap<String, Any?>()
            if (device != null) {
                deviceMap["name"] = device.name
            }
            if (device != null) {
                deviceMap["address"] = device.address
            }
            val map = HashMap<String, Any?>()
            map["device"] = deviceMap
            map["code"] = code
            // A null message is sent as an empty string.
            map["message"] = message ?: ""
            channel.invokeMethod("onTranslateError", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendTranslateMode(device: BluetoothDevice, mode: TranslationMode) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device.name
            deviceMap["address"] = device.address
            val map = HashMap<String, Any?>()
            map["device"] = deviceMap
            // The mode's mode, audioType, sampleRate and channel values are copied one by one into
            // the event map.
            map["mode"] = mode.mode
            map["audioType"] = mode.audioType
            map["sampleRate"] = mode.sampleRate
            map["channel"] = mode.channel
            channel.invokeMethod("onTranslateMode", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendTranslateData(device: BluetoothDevice, audioData: ByteArray, dataSource: Int? = null) {
        try {
            val deviceMap = HashMap<String, Any?>()
            deviceMap["name"] = device.name
            deviceMap["address"] = device.address
            val map = HashMap<String, Any?>()
            map["device"] = deviceMap
            // The bytes become a List of Byte, which the standard codec sends as signed ints, so
            // 0xFF arrives in Dart as -1.
            map["audioData"] = audioData.toList()
            // dataSource stays null unless a caller passes one; translationCallback passes none.
            map["dataSource"] = dataSource
            channel.invokeMethod("onTranslateData", map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
