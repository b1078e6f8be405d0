/*
 * Receives device events from the RCSP SDK and turns them into Flutter MethodChannel calls.
 * onDeviceCommand first passes every command to StopAdvStreamHandler and then dispatches by
 * command id. System-info updates are parsed into battery, voice-mode and call-status attributes.
 * Advertisement notifications are converted from NotifyAdvInfoParam to BleScanMessage to
 * ADVInfoResponse to a Map and sent as onAdvInfo, and custom commands carry JSON text that is sent
 * as onTranslateMode. Alarm, device-op and connection callbacks go to helper handlers, and
 * call-state callbacks keep last-sent flags so Flutter hears only of changes, posted on the main
 * looper.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RcspEventHandleTask extends BTRcspEventCallback {
    private MethodChannel methodChannel;
    private final RCSPController mController;
    private final AlarmHandler mAlarmHandler;
    private final StopAdvStreamHandler mStopAdvStreamHandler;
    /**
     * Time in ms of the last call logAdvInfo let through; with ADV_INFO_LOG_INTERVAL_MS it limits
     * logAdvInfo to one accepted call per 5000 ms.
     */
    private long mLastAdvInfoLogTime = 0;
    private static final long ADV_INFO_LOG_INTERVAL_MS = 5000;
    /**
     * Shared singleton that receives every onDeviceRequestOp call unchanged.
     */
    private final DeviceOpHandler mDeviceOpHandler = DeviceOpHandler.getInstance();
    /**
     * Handler bound to the main looper; the call-state events are posted through it so
     * invokeMethod runs on the main thread, where Flutter expects channel calls.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // 判断该 SDK 类型是否可使用 TWS 命令
    public static boolean isCanUseTwsCmd(int sdkType) {
        // Plain membership test over a fixed set of SDK type codes; 8, 9, 0, negative values and
        // anything above 11 return false.
        return sdkType == 2
                || sdkType == 3
                || sdkType == 4
                || sdkType == 5
                || sdkType == 7
                || sdkType == 6
                || sdkType == 10
                || sdkType == 11;
    }

    private boolean isCanUseTws(BluetoothDevice device) {
        // A null device info short-circuits to false, so getSdkType is never called on null;
        // getDeviceInfo is called a second time only when the first result is non-null.
        return mController.getDeviceInfo(device) != null && isCanUseTwsCmd(mController.getDeviceInfo(device).getSdkType());
    }

    /**
     * Both helpers are built over the same controller, and the StopAdvStreamHandler keeps its
     * per-address block list for as long as this task lives.
     */
    public RcspEventHandleTask(MethodChannel methodChannel, RCSPController mController) {
        this.methodChannel = methodChannel;
        this.mController = mController;
        mAlarmHandler = new AlarmHandler(mController);
        mStopAdvStreamHandler = new StopAdvStreamHandler(mController);
    }
    /**
     * Flattens an ADVInfoResponse into a HashMap whose string keys the Flutter side reads. A null
     * response gives an empty map rather than null, so sendAdvInfo still sends the device entry
     * with an empty advInfo. Scalar fields are put as the getters return them; the KeySettings and
     * LedSettings lists are turned into lists of small maps by the helpers below.
     */
    public static Map<String, Object> convertToMap(ADVInfoResponse advInfoResponse) {
        Map<String, Object> map = new HashMap<>();
        if (advInfoResponse == null) {
            return map;
        }

        // 直接映射ADVInfoResponse的字段
        map.put("pid", advInfoResponse.getPid());
        map.put("vid", advInfoResponse.getVid());
        map.put("uid", advInfoResponse.getUid());
        map.put("leftDeviceQuantity", advInfoResponse.getLeftDeviceQuantity());
        map.put("isLeftCharging", advInfoResponse.isLeftCharging());
        map.put("rightDeviceQuantity", advInfoResponse.getRightDeviceQuantity());
        map.put("isRightCharging", advInfoResponse.isRightCharging());
        map.put("chargingBinQuantity", advInfoResponse.getChargingBinQuantity());
        map.put("isDeviceCharging", advInfoResponse.isDeviceCharging());

        // 映射一些基础字段
        map.put("deviceName", advInfoResponse.getDeviceName());
        map.put("micChannel", advInfoResponse.getMicChannel());
        map.put("workModel", advInfoResponse.getWorkModel());
        map.put("inEarSettings", advInfoResponse.getInEarSettings());
        map.put("language", advInfoResponse.getLanguage());
        map.put("modes", advInfoResponse.getModes());

        // 映射KeySettings列表
        List<Map<String, Integer>> keySettingsList = convertKeySettingsList(advInfoResponse.getKeySettingsList());
        map.put("keySettingsList", keySettingsList);

        // 映射LedSettings列表
        List<Map<String, Integer>> ledSettingsList = convertLedSettingsList(advInfoResponse.getLedSettingsList());
        map.put("ledSettingsList", ledSettingsList);


        return map;
    }

    /**
     * Three integer entries per key binding; a null entry still yields an empty map, so it keeps
     * its position in the list.
     */
    private static Map<String, Integer> convertKeySettings(ADVInfoResponse.KeySettings keySettings) {
        Map<String, Integer> map = new HashMap<>();
        if (keySettings == null) {
            return map;
        }
        map.put("keyNum", keySettings.getKeyNum());
        map.put("action", keySettings.getAction());
        map.put("function", keySettings.getFunction());
        return map;
    }

    private static List<Map<String, Integer>> convertKeySettingsList(List<ADVInfoResponse.KeySettings> keySettingsList) {
        List<Map<String, Integer>> list = new ArrayList<>();
        if (keySettingsList == null) {
            return list;
        }
        for (ADVInfoResponse.KeySettings keySettings : keySettingsList) {
            list.add(convertKeySettings(keySettings));
        }
        return list;
    }

    /**
     * Two integer entries per LED setting; a null entry yields an empty map in its slot.
     */
    private static Map<String, Integer> convertLedSettings(ADVInfoResponse.LedSettings ledSettings) {
        Map<String, Integer> map = new HashMap<>();
        if (ledSettings == null) {
            return map;
        }
        map.put("scene", ledSettings.getScene());
        map.put("effect", ledSettings.getEffect());
        return map;
    }

    private static List<Map<String, Integer>> convertLedSettingsList(List<ADVInfoResponse.LedSettings> ledSettingsList) {
        List<Map<String, Integer>> list = new ArrayList<>();
        if (ledSettingsList == null) {
            return list;
        }
        for (ADVInfoResponse.LedSettings ledSettings : ledSettingsList) {
            list.add(convertLedSettings(ledSettings));
        }
        return list;
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
    }

    private void handleConnectionEvent(BluetoothDevice device, int status) {
    }

    @Override
    public void onConnection(BluetoothDevice device, int status){
        // Any connection status change, connect or disconnect, clears the device from the block
        // list, so its next advertisement notification again turns advertising off.
        mStopAdvStreamHandler.onConnection(device, status);
    }
    @Override
    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo){

    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        // Maps the reported device to its cached EDR device and makes that the active device only
        // when it differs from the current active one, so an unchanged active device is not set
        // again.
        BluetoothDevice cacheDevice = mController.getBtOperation().getCacheEdrDevice(device);
        if(!BluetoothUtil.deviceEquals(cacheDevice, mController.getBtOperation().getActivityBluetoothDevice())) {
            mController.getBtOperation().setActivityBluetoothDevice(cacheDevice);
        }
    }

    /******************** rcsp protocol callback ********************/
    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        // 检查是否需要屏蔽ADV Info流
        mStopAdvStreamHandler.onDeviceCommand(device, command);

        // Runs after the block-list check above, so for id 194 the controller has already been
        // asked to stop advertising before the info is forwarded.
        int cmdID = command.getId();
        switch (cmdID){
            case 9:{
                // Each case casts the command to the class that carries that id; the dispatch
                // depends on that pairing holding.
                UpdateSysInfoParam param = ((UpdateSysInfoCmd) command).getParam();
                List<AttrBean> attrBeanList = param.getAttrBeanList();
                parseAttrMessage(device, param.getFunction(), attrBeanList);
                break;
            }
            case 194:
                // Converted in two steps; the resulting response holds only ids, battery levels
                // and charging flags, and every other field keeps its ADVInfoResponse default.
                BleScanMessage bleScanMessage = convertBleScanMsgFromNotifyADVInfo(((NotifyAdvInfoCmd) command).getParam());
                ADVInfoResponse response = convertADVInfoFromBleScanMessage(bleScanMessage);
                
                // 检查现有的ADV Info中是否有真正的工作模式
                ADVInfoResponse existingAdvInfo = DeviceStatusManager.getInstance().getAdvInfo(device);
                // The notification carries no work mode, so a positive mode cached earlier by
                // getAdvInfo is copied in; with no cache or a cached mode of 0 the default stays.
                if (existingAdvInfo != null && existingAdvInfo.getWorkModel() > 0) {
                    response.setWorkModel(existingAdvInfo.getWorkModel());
                }
                
                sendAdvInfo(device, response);
                break;
            case 196: {
                RequestAdvOpParam param = ((RequestAdvOpCmd) command).getParam();
                //广播操作
                if (param != null) {
                    // Only op 0 triggers a full settings fetch; any other op is ignored.
                    switch (param.getOp()) {
                        case 0: // 开始广播
                            // 获取设备支持的ADV Info
                            getAdvInfo(device);
                            break;
                    }
                }
                break;
            }
            case 255:
                CustomParam param = ((CustomCmd) command).getParam();
                //语音传输
                byte[] data = param.getData();
                // 内容为 JSON：含 cmd 字段时按翻译模式发送，否则按唤醒信息发送
                try {
                    // new String(byte[]) decodes with the platform default charset; a decode or
                    // JSON parse failure is printed and the command dropped with nothing sent.
                    String jsonStr = new String(data);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Example: payload {"cmd":"2","text":"hi"} sends mode "2" with the whole JSON
                    // string as keyword; a payload without cmd goes to sendIvwInfo, which sends it
                    // with mode "100".
                    if(jsonObject.has("cmd")) {
                        sendInfo(device,jsonObject.optString("cmd",""), jsonStr);
                    }else{
                        sendIvwInfo(device,jsonStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Does nothing for a device whose info is missing or whose SDK type fails isCanUseTwsCmd. On
     * success the response is cached in DeviceStatusManager, where onDeviceCommand later reads its
     * work mode, and is then forwarded; a null response is not cached but is still sent as an
     * empty advInfo map. On error nothing is sent.
     */
    public void getAdvInfo(BluetoothDevice device) {
        if(!isCanUseTws(device)) return;
        mController.getDeviceSettingsInfo(device, -1, new OnRcspActionCallback<ADVInfoResponse>() {

            @Override
            public void onSuccess(BluetoothDevice device, ADVInfoResponse message) {
                // 缓存设备广播信息
                if (message != null) {
                    DeviceStatusManager.getInstance().updateDeviceAdvInfo(device, message);
                }

                sendAdvInfo(device, message);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {

            }
        });
    }

    /**
     * Payload shape is {device:{name,address}, advInfo:{...}}; the other device-bound send methods
     * build the same device sub-map. device must be non-null.
     */
    public void sendAdvInfo(BluetoothDevice device,  ADVInfoResponse message){
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name",device.getName());
        deviceMap.put("address",device.getAddress());
        Map<String, Object> map = new HashMap<>();
        map.put("device",deviceMap);
        map.put("advInfo",convertToMap(message));
        methodChannel.invokeMethod("onAdvInfo", map);
    }

    /**
     * Sends onTranslateMode with fixed audio parameters (audioType 0, 16000 Hz sample rate, one
     * channel) next to the caller's mode and the raw text as keyword.
     */
    public void sendInfo(BluetoothDevice device, String mode, String text) {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name",device.getName());
        deviceMap.put("address",device.getAddress());
        Map<String, Object> map = new HashMap<>();
        map.put("device",deviceMap);
        map.put("mode",mode);
        map.put("audioType",0);
        map.put("sampleRate",16000);
        map.put("channel",1);
        map.put("keyword",text);
        methodChannel.invokeMethod("onTranslateMode", map);
    }
    /**
     * Same payload as sendInfo except that mode is always "100".
     */
    public void sendIvwInfo(BluetoothDevice device, String text) {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name",device.getName());
        deviceMap.put("address",device.getAddress());
        Map<String, Object> map = new HashMap<>();
        map.put("device",deviceMap);
        map.put("mode","100");
        map.put("audioType",0);
        map.put("sampleRate",16000);
        map.put("channel",1);
        map.put("keyword",text);
        methodChannel.invokeMethod("onTranslateMode", map);
    }

    /**
     * Carries no device entry, only the mode and the left and right maximum and current values
     * taken from the 9-byte attribute parsed in parsePublicData.
     */
    public void sendVoiceModeInfo(VoiceMode voiceMode) {
        Map<String, Object> map = new HashMap<>();
        map.put("mode",voiceMode.getMode());
        map.put("leftMax",voiceMode.getLeftMax());
        map.put("leftCurVal",voiceMode.getLeftCurVal());
        map.put("rightMax",voiceMode.getRightMax());
        map.put("rightCurVal",voiceMode.getRightCurVal());
        methodChannel.invokeMethod("voiceModeInfo", map);
    }

    @Override
    public void onEqChange(BluetoothDevice device, EqInfo info) {
        // EQ模式改变回调，转发给 Flutter 侧
        info.getMode();

        sendEqInfo(device, info);
    }

    /**
     * Nests the EQ fields under eqInfo beside the device sub-map; mode, dynamic, value, freqs and
     * count are put as EqInfo returns them.
     */
    public void sendEqInfo(BluetoothDevice device, EqInfo info) {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name",device.getName());
        deviceMap.put("address",device.getAddress());
        Map<String, Object> map = new HashMap<>();
        map.put("device",deviceMap);
        Map<String, Object> eqInfoMap = new HashMap<>();
        eqInfoMap.put("mode",info.getMode());
        eqInfoMap.put("dynamic",info.isDynamic());
        eqInfoMap.put("value",info.getValue());
        eqInfoMap.put("freqs",info.getFreqs());
        eqInfoMap.put("count",info.getCount());
        map.put("eqInfo",eqInfoMap);
        methodChannel.invokeMethod("onEqChange", map);
    }

    @Override
    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {
        // EQ预设表改变回调，转发给 Flutter 侧
        info.toString();

        sendPresetEqInfo(device, info);
    }

    public void sendPresetEqInfo(BluetoothDevice device, EqPresetInfo info) {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name",device.getName());
        deviceMap.put("address",device.getAddress());
        Map<String, Object> map = new HashMap<>();
        map.put("device",deviceMap);

        Map<String, Object> presetInfoMap = new HashMap<>();
        presetInfoMap.put("number",info.getNumber());
        presetInfoMap.put("freqs",info.getFreqs());

        List<Map<String, Object>> eqInfosList = new ArrayList<>();
        for (EqInfo eqInfo : info.getEqInfos()) {
            Map<String, Object> eqInfoMap = new HashMap<>();
            eqInfoMap.put("mode",eqInfo.getMode());
            eqInfoMap.put("dynamic",eqInfo.isDynamic());
            eqInfoMap.put("value",eqInfo.getValue());
            // freqs comes from the outer EqPresetInfo, so every element of eqInfos carries the
            // same frequency list; getEqInfos must return a non-null collection for the loop.
            eqInfoMap.put("freqs",info.getFreqs());
            eqInfoMap.put("count",eqInfo.getCount());
            eqInfosList.add(eqInfoMap);
        }
        presetInfoMap.put("eqInfos",eqInfosList);
        map.put("eqPresetInfo",presetInfoMap);
        methodChannel.invokeMethod("onEqPreset", map);
    }

    private boolean isCallingStatus(int status) {
        // 状态 1 和 3 视为通话状态
        return status == 1 || status == 3;
    }
    
    private boolean isIncomingCallStatus(int status) {
        // 状态 1 视为来电
        return status == 1;
    }


    // 通话状态相关变量
    private Boolean mLastCallState = null;
    /**
     * Latest call state, written on every status callback whether or not it changed; volatile so a
     * read from another thread sees the latest write.
     */
    private volatile boolean mCurrentCallState = false;
    
    // 来电状态相关变量
    private Boolean mLastIncomingCallState = null;
    private volatile boolean mCurrentIncomingCallState = false;

    @Override
    public void onPhoneCallStatusChange(BluetoothDevice device, int status) {
           // Status 1 counts as calling and incoming, 3 as calling only, any other value such as 0
           // as neither. Going from 1 to 3 therefore sends only onIncomingCallStateChanged with
           // false, since isCalling stays true.
           boolean isCalling = isCallingStatus(status);
           boolean isIncomingCall = isIncomingCallStatus(status);
           
           // 更新当前状态
           mCurrentCallState = isCalling;
           mCurrentIncomingCallState = isIncomingCall;
           
           // 处理来电状态变化
           if (mLastIncomingCallState == null || mLastIncomingCallState != isIncomingCall) {
               // Reached when nothing has been sent yet (null) or the flag changed, so the first
               // status always produces both events; comparing Boolean with boolean unboxes, so
               // values are compared, not references.
               mLastIncomingCallState = isIncomingCall;
               Map<String, Object> incomingCallData = new HashMap<>();
               incomingCallData.put("isIncomingCall", isIncomingCall);
               incomingCallData.put("status", status);
               incomingCallData.put("uuid", device != null ? device.getAddress() : "");
               // The map is complete before posting and not changed afterwards, so the main-thread
               // lambda sends exactly this snapshot; a null device gives an empty uuid.
               mMainHandler.post(() -> methodChannel.invokeMethod("onIncomingCallStateChanged", incomingCallData));
           }
           
           // 处理通话状态变化
           if (mLastCallState == null || mLastCallState != isCalling) {
               mLastCallState = isCalling;
               Map<String, Object> callStateData = new HashMap<>();
               callStateData.put("isCalling", isCalling);
               callStateData.put("status", status);
               callStateData.put("uuid", device != null ? device.getAddress() : "");
               mMainHandler.post(() -> methodChannel.invokeMethod("onCallStateChanged", callStateData));
           }
    }

    public boolean getCurrentCallState() {
       return mCurrentCallState;
    }
    
    public boolean getCurrentIncomingCallState() {
        return mCurrentIncomingCallState;
    }

    public void onBatteryChange(BatteryInfo batteryInfo){

    }

    /**
     * Function codes -1 and 13 both go to parsePublicData; any other code drops the attributes
     * without notice.
     */
    public void parseAttrMessage(BluetoothDevice device, byte function, List<AttrBean> attrBeanList) {
        switch (function) {
            case -1:
                parsePublicData(device, attrBeanList);
                break;
            case 13:
                parsePublicData(device, attrBeanList);
                break;
        }
    }

    /**
     * 解析公共属性
     *
     * @param attrBeanList 属性列表
     */
    private void parsePublicData(BluetoothDevice device, List<AttrBean> attrBeanList) {
        // Attributes with null or empty data are skipped, so data[0] is always readable below;
        // attribute types other than 0, 13 and 15 are ignored.
        if (attrBeanList == null) return;

        for (AttrBean attr : attrBeanList) {
            byte[] data = attr.getAttrData();
            if (data == null || data.length == 0) continue;

            switch (attr.getType()) {
                case 0:  // 电量改变
                    // Only the first byte is used; it is converted with CHexConver.byteToInt
                    // before building BatteryInfo.
                    BatteryInfo batteryInfo = new BatteryInfo(CHexConver.byteToInt(data[0]));
                    onBatteryChange(batteryInfo);
                    break;
                case 13:  // 模式改变
                    // Payloads shorter than 9 bytes are dropped; longer ones are cut to their
                    // first 9 bytes before VoiceMode.parse.
                    if (data.length >= 9) {
                        VoiceMode voiceMode = VoiceMode.parse(Arrays.copyOf(data, 9));
                        sendVoiceModeInfo(voiceMode);
                    }
                    break;
                case 15:
                    JL_Log.e("sen", "通话状态变化："+CHexConver.byte2HexStr(data, data.length));
                    // data[0] is a signed byte widened to int, so a byte 0x81 arrives as -127;
                    // only values 1 and 3 count as calling.
                    onPhoneCallStatusChange(device, data[0]);
                    break;
            }
        }
    }

    /**
     * Null input returns null. Copies only ids, battery levels and charging flags; name, settings
     * lists, work mode and all other fields stay at their defaults.
     */
    public static ADVInfoResponse convertADVInfoFromBleScanMessage(BleScanMessage msg) {
        if (msg == null) return null;

        ADVInfoResponse response = new ADVInfoResponse();
        response.setVid(msg.getVid());
        response.setUid(msg.getUid());
        response.setPid(msg.getPid());
        response.setLeftDeviceQuantity(msg.getLeftDeviceQuantity());
        response.setLeftCharging(msg.isLeftCharging());
        response.setRightDeviceQuantity(msg.getRightDeviceQuantity());
        response.setRightCharging(msg.isRightCharging());
        response.setChargingBinQuantity(msg.getChargingBinQuantity());
        response.setDeviceCharging(msg.isDeviceCharging());
        return response;
    }

    /**
     * Null input returns null. The setters chain on BleScanMessage; seq, action, EDR address,
     * device type and version are copied here but not carried on by
     * convertADVInfoFromBleScanMessage.
     */
    public static BleScanMessage convertBleScanMsgFromNotifyADVInfo(NotifyAdvInfoParam param) {
        if (param == null) return null;
        return new BleScanMessage()
                .setSeq(param.getSeq())
                .setAction(param.getAction())
                .setVid(param.getVid())
                .setUid(param.getUid())
                .setPid(param.getPid())
                .setEdrAddr(param.getEdrAddr())
                .setDeviceType(param.getDeviceType())
                .setVersion(param.getVersion())
                .setLeftCharging(param.isLeftCharging())
                .setLeftDeviceQuantity(param.getLeftDeviceQuantity())
                .setRightCharging(param.isRightCharging())
                .setRightDeviceQuantity(param.getRightDeviceQuantity())
                .setDeviceCharging(param.isDeviceCharging())
                .setChargingBinQuantity(param.getChargingBinQuantity());
    }

    /**
     * Returns early when called within 5000 ms of the last accepted call, otherwise records the
     * time; calls at t, t+3000 and t+6000 ms accept the first and third.
     */
    private void logAdvInfo(String message) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastAdvInfoLogTime < ADV_INFO_LOG_INTERVAL_MS) {
            return; // 跳过日志输出
        }
        mLastAdvInfoLogTime = currentTime;
    }

    @Override
    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
        mAlarmHandler.onAlarmNotify(device, alarmBean);
    }
    
    @Override
    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
        mAlarmHandler.onAlarmStop(device, alarmBean);
    }
    
    /**
     * Alarm callbacks above go to the AlarmHandler built over this controller; device op requests
     * go to the shared DeviceOpHandler.
     */
    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        mDeviceOpHandler.onDeviceRequestOp(device, op);
    }
}
