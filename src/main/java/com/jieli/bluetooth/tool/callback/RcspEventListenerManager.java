/*
 * Relays device-side state changes, such as mode, music, EQ, FM, alarm, hearing, SPDIF and battery
 * updates, to every registered IRcspEventListener. Each overridden method packages its arguments
 * into an ICallbackHandler and passes it to postCbEvent. That delivers it at once on the main
 * thread or queues it on the handler, to listeners taken from a snapshot made at run time. Most
 * methods build a prepared event object keyed by an integer literal, and three use lambdas that
 * forward the call unchanged. The static notify methods call one method directly on a given
 * listener, and register/unregister edit the shared list.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import androidx.window.embedding.f_2;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.alarm.AlarmListInfo;
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.double_connect.DoubleConnectionState;
import com.jieli.bluetooth.bean.device.eq.DynamicLimiterParam;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.eq.ReverberationParam;
import com.jieli.bluetooth.bean.device.fm.ChannelInfo;
import com.jieli.bluetooth.bean.device.fm.FmStatusInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingAssistInfo;
import com.jieli.bluetooth.bean.device.hearing.HearingChannelsStatus;
import com.jieli.bluetooth.bean.device.light.LightControlInfo;
import com.jieli.bluetooth.bean.device.music.ID3MusicInfo;
import com.jieli.bluetooth.bean.device.music.MusicNameInfo;
import com.jieli.bluetooth.bean.device.music.MusicStatusInfo;
import com.jieli.bluetooth.bean.device.music.PlayModeInfo;
import com.jieli.bluetooth.bean.device.pc_slave.PCSlavePlayStatusInfo;
import com.jieli.bluetooth.bean.device.spdif.SPDIFAudioSourceInfo;
import com.jieli.bluetooth.bean.device.spdif.SPDIFPlayStatusInfo;
import com.jieli.bluetooth.bean.device.status.BatteryInfo;
import com.jieli.bluetooth.bean.device.status.DevStorageInfo;
import com.jieli.bluetooth.bean.device.voice.VoiceFunc;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.impl.callback.DeviceEvent;
import com.jieli.bluetooth.impl.callback.HighAndBassEvent;
import com.jieli.bluetooth.impl.callback.ExpandFunctionEvent;
import com.jieli.bluetooth.interfaces.rcsp.callback.IRcspEventListener;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspEventListener;

import java.util.List;

/**
 * <p> 交互状态回调帮助类 </p>
 */
public class RcspEventListenerManager extends CbBasicHelper<IRcspEventListener> implements IRcspEventListener {

    /**
     * Uses a Handler bound to the main looper, so queued events run on the main thread. This
     * repeats what CbBasicHelper's no-argument constructor does, because Java constructors are not
     * inherited.
     */
    public RcspEventListenerManager() {
        this(new Handler(Looper.getMainLooper()));
    }

    public RcspEventListenerManager(Handler handler) {
        // A handler on another looper makes queued events run there, but events raised on the main
        // thread still run synchronously whatever this handler is.
        super(handler);
    }


    @Override
    public void onDeviceModeChange(BluetoothDevice device, int sysMode) {
        // DeviceEvent, also used by BtManagerCallbackHelper for connection statuses, serves the
        // three mode and call-status callbacks here. sysMode goes into its status slot, and only
        // the last literal differs between them.
        postCbEvent(new DeviceEvent(device, sysMode, 22));
    }

    @Override
    public void onPeripheralsModeChange(BluetoothDevice device, int sysMode) {
        postCbEvent(new DeviceEvent(device, sysMode, 23));
    }

    @Override
    public void onPhoneCallStatusChange(BluetoothDevice device, int sysMode) {
        postCbEvent(new DeviceEvent(device, sysMode, 24));
    }

    @Override
    public void onPeripheralsConnectStatusChange(BluetoothDevice device, boolean bConnected, String data) {
        // The lambda is itself the ICallbackHandler: when it runs, it calls the same method on
        // each listener with the arguments captured at this call.
        postCbEvent(cb -> cb.onPeripheralsConnectStatusChange(device, bConnected, data));
    }

    @Override
    public void onFrequencyTx(BluetoothDevice device, float frequency) {
        // Captured primitives are fixed at call time. For example, onFrequencyTx(device, 87.5f) on
        // a worker thread queues a runnable that later delivers exactly 87.5f to every listener.
        postCbEvent(cb -> cb.onFrequencyTx(device, frequency));
    }

    @Override
    public void onSoundCardStatusChange(BluetoothDevice device, long sysInfoFlag, byte[] data) {
        // The data array is captured by reference, not copied. If the caller reuses the buffer
        // before a queued event runs, listeners see the new contents.
        postCbEvent(cb -> cb.onSoundCardStatusChange(device, sysInfoFlag, data));
    }

    @Override
    public void onFmChannelsChange(BluetoothDevice device, List<ChannelInfo> channels) {
        // The three list callbacks share RcspListEvent with literals 0, 2 and 1. The List is
        // handed over as is, and an empty or null list is not filtered here.
        postCbEvent(new RcspListEvent(device, 0, channels));
    }

    @Override
    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> modes) {
        postCbEvent(new RcspListEvent(device, 2, modes));
    }

    @Override
    public void onAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> alarmBells) {
        postCbEvent(new RcspListEvent(device, 1, alarmBells));
    }

    @Override
    public void onID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3Info) {
        // f_2 takes an integer first, then the device and the payload. Across this class each f_2
        // call passes a different integer, covering 2 through 24 with none repeated, while the
        // payload type changes from call to call.
        postCbEvent(new f_2(8, device, id3Info));
    }

    @Override
    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {
        // This is the single current mode; the full list of modes travels through onVoiceModeList
        // and RcspListEvent instead.
        postCbEvent(new f_2(11, device, voiceMode));
    }

    @Override
    public void onVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo) {
        postCbEvent(new f_2(16, device, volumeInfo));
    }

    @Override
    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
        // Device EQ and sound-card EQ both carry an EqInfo in EqEvent and differ only by the
        // literal: 1 here and 0 in onSoundCardEqChange.
        postCbEvent(new EqEvent(device, eqInfo, 1));
    }

    @Override
    public void onSoundCardEqChange(BluetoothDevice device, EqInfo eqInfo) {
        postCbEvent(new EqEvent(device, eqInfo, 0));
    }

    @Override
    public void onMusicNameChange(BluetoothDevice device, MusicNameInfo musicNameInfo) {
        postCbEvent(new f_2(18, device, musicNameInfo));
    }

    @Override
    public void onFileFormatChange(BluetoothDevice device, String fileFormat) {
        // A plain String payload also goes through f_2, so f_2's third argument accepts unrelated
        // types ranging from String to the info beans.
        postCbEvent(new f_2(15, device, fileFormat));
    }

    @Override
    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo) {
        postCbEvent(new f_2(14, device, eqPresetInfo));
    }

    @Override
    public void onMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo) {
        postCbEvent(new f_2(10, device, musicStatusInfo));
    }

    @Override
    public void onSPDIFAudioSourceInfoChange(BluetoothDevice device, SPDIFAudioSourceInfo spdifAudioSourceInfo) {
        postCbEvent(new f_2(21, device, spdifAudioSourceInfo));
    }

    @Override
    public void onPlayModeChange(BluetoothDevice device, PlayModeInfo playModeInfo) {
        postCbEvent(new f_2(6, device, playModeInfo));
    }

    @Override
    public void onBatteryChange(BluetoothDevice device, BatteryInfo batteryInfo) {
        // Order is not kept across threads. A battery event queued from a background thread can
        // reach listeners after a later event raised on the main thread, because the later one
        // runs synchronously while this one waits in the handler queue.
        postCbEvent(new f_2(4, device, batteryInfo));
    }

    @Override
    public void onDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorageInfo) {
        postCbEvent(new f_2(3, device, devStorageInfo));
    }

    @Override
    public void onFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo) {
        postCbEvent(new f_2(22, device, fmStatusInfo));
    }

    @Override
    public void onSPDIFPlayStatusChange(BluetoothDevice device, SPDIFPlayStatusInfo spdifPlayStatusInfo) {
        postCbEvent(new f_2(17, device, spdifPlayStatusInfo));
    }

    @Override
    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo) {
        postCbEvent(new f_2(2, device, connectedBtInfo));
    }

    @Override
    public void onDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState doubleConnectionState) {
        postCbEvent(new f_2(24, device, doubleConnectionState));
    }

    @Override
    public void onHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus hearingChannelsStatus) {
        postCbEvent(new f_2(19, device, hearingChannelsStatus));
    }

    @Override
    public void onHearingAssistInfo(BluetoothDevice device, HearingAssistInfo hearingAssistInfo) {
        postCbEvent(new f_2(9, device, hearingAssistInfo));
    }

    @Override
    public void onPCSlavePlayStatusChange(BluetoothDevice device, PCSlavePlayStatusInfo pcSlavePlayStatusInfo) {
        postCbEvent(new f_2(20, device, pcSlavePlayStatusInfo));
    }

    @Override
    public void onAuxStatusChange(BluetoothDevice device, boolean playing) {
        // The boolean is the only payload, passed to AuxStatusEvent in the order device, literal
        // 0, playing.
        postCbEvent(new AuxStatusEvent(device, 0, playing));
    }

    @Override
    public void onAlarmListChange(BluetoothDevice device, AlarmListInfo alarmListInfo) {
        postCbEvent(new f_2(23, device, alarmListInfo));
    }

    @Override
    public void onLightControlInfo(BluetoothDevice device, LightControlInfo lightControlInfo) {
        postCbEvent(new f_2(5, device, lightControlInfo));
    }

    @Override
    public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
        // Treble and bass travel as two separate ints. For example, onHighAndBassChange(device, 3,
        // -2) builds HighAndBassEvent(device, 3, -2, 2), where the trailing 2 is the fixed
        // literal, not either level.
        postCbEvent(new HighAndBassEvent(device, high, bass, 2));
    }

    @Override
    public void onReverberation(BluetoothDevice device, ReverberationParam reverberationParam) {
        postCbEvent(new f_2(7, device, reverberationParam));
    }

    @Override
    public void onVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc) {
        postCbEvent(new f_2(13, device, voiceFunc));
    }

    @Override
    public void onDynamicLimiter(BluetoothDevice device, DynamicLimiterParam dynamicLimiterParam) {
        postCbEvent(new f_2(12, device, dynamicLimiterParam));
    }

    @Override
    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
        // Alarm ringing and alarm stop share AlarmEvent with the same AlarmBean argument and
        // differ only by literal, 0 here and 1 in onAlarmStop.
        postCbEvent(new AlarmEvent(device, alarmBean, 0));
    }

    @Override
    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
        postCbEvent(new AlarmEvent(device, alarmBean, 1));
    }

    @Override
    public void onExpandFunction(BluetoothDevice device, int funcType, byte[] data) {
        // funcType and data are forwarded unchanged, followed by a trailing literal; the byte
        // array reference reaches ExpandFunctionEvent as is.
        postCbEvent(new ExpandFunctionEvent(device, funcType, data, 2));
    }

    /**
     * The static notify methods below each call one IRcspEventListener method directly and
     * synchronously on the caller's thread. They neither read the registered list nor use the
     * handler, and a null listener throws NullPointerException.
     */
    public static void notifyDeviceModeChange(BluetoothDevice device, int sysMode, IRcspEventListener listener) {
        listener.onDeviceModeChange(device, sysMode);
    }

    public static void notifyPeripheralsModeChange(BluetoothDevice device, int sysMode, IRcspEventListener listener) {
        listener.onPeripheralsModeChange(device, sysMode);
    }

    public static void notifyPhoneCallStatusChange(BluetoothDevice device, int sysMode, IRcspEventListener listener) {
        listener.onPhoneCallStatusChange(device, sysMode);
    }

    /**
     * The list is passed by reference, so anything the listener does to it, such as clearing it,
     * is visible to the caller afterwards.
     */
    public static void notifyFmChannelsChange(BluetoothDevice device, List<ChannelInfo> channels, IRcspEventListener listener) {
        listener.onFmChannelsChange(device, channels);
    }

    public static void notifyVoiceModeList(BluetoothDevice device, List<VoiceMode> modes, IRcspEventListener listener) {
        listener.onVoiceModeList(device, modes);
    }

    public static void notifyAlarmDefaultBellListChange(BluetoothDevice device, List<DefaultAlarmBell> bellList, IRcspEventListener listener) {
        listener.onAlarmDefaultBellListChange(device, bellList);
    }

    public static void notifyID3MusicInfo(BluetoothDevice device, ID3MusicInfo id3Info, IRcspEventListener listener) {
        listener.onID3MusicInfo(device, id3Info);
    }

    public static void notifyEqChange(BluetoothDevice device, EqInfo eqInfo, IRcspEventListener listener) {
        listener.onEqChange(device, eqInfo);
    }

    public static void notifySoundCardEqChange(BluetoothDevice device, EqInfo eqInfo, IRcspEventListener listener) {
        listener.onSoundCardEqChange(device, eqInfo);
    }

    public static void notifyVolumeChange(BluetoothDevice device, VolumeInfo volumeInfo, IRcspEventListener listener) {
        listener.onVolumeChange(device, volumeInfo);
    }

    public static void notifyMusicNameChange(BluetoothDevice device, MusicNameInfo musicNameInfo, IRcspEventListener listener) {
        listener.onMusicNameChange(device, musicNameInfo);
    }

    public static void notifyFileFormatChange(BluetoothDevice device, String format, IRcspEventListener listener) {
        listener.onFileFormatChange(device, format);
    }

    public static void notifyEqPresetChange(BluetoothDevice device, EqPresetInfo eqPresetInfo, IRcspEventListener listener) {
        listener.onEqPresetChange(device, eqPresetInfo);
    }

    public static void notifyMusicStatusChange(BluetoothDevice device, MusicStatusInfo musicStatusInfo, IRcspEventListener listener) {
        listener.onMusicStatusChange(device, musicStatusInfo);
    }

    public static void notifyPlayModeChange(BluetoothDevice device, PlayModeInfo playMode, IRcspEventListener listener) {
        listener.onPlayModeChange(device, playMode);
    }

    public static void notifyBatteryChange(BluetoothDevice device, BatteryInfo battery, IRcspEventListener listener) {
        listener.onBatteryChange(device, battery);
    }

    public static void notifyDevStorageInfoChange(BluetoothDevice device, DevStorageInfo devStorageInfo, IRcspEventListener listener) {
        listener.onDevStorageInfoChange(device, devStorageInfo);
    }

    public static void notifyFmStatusChange(BluetoothDevice device, FmStatusInfo fmStatusInfo, IRcspEventListener listener) {
        listener.onFmStatusChange(device, fmStatusInfo);
    }

    public static void notifyAuxStatusChange(BluetoothDevice device, boolean playing, IRcspEventListener listener) {
        listener.onAuxStatusChange(device, playing);
    }

    public static void notifyAlarmListChange(BluetoothDevice device, AlarmListInfo alarmListInfo, IRcspEventListener listener) {
        listener.onAlarmListChange(device, alarmListInfo);
    }

    public static void notifyLightControlInfo(BluetoothDevice device, LightControlInfo lightControlInfo, IRcspEventListener listener) {
        listener.onLightControlInfo(device, lightControlInfo);
    }

    public static void notifyCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode, IRcspEventListener listener) {
        listener.onCurrentVoiceMode(device, voiceMode);
    }

    /**
     * Argument order is high then bass, matching onHighAndBassChange, and the listener receives
     * the two ints exactly as given.
     */
    public static void notifyHighAndBassChange(BluetoothDevice device, int high, int bass, IRcspEventListener listener) {
        listener.onHighAndBassChange(device, high, bass);
    }

    public static void notifySPDIFPlayStatusChange(BluetoothDevice device, SPDIFPlayStatusInfo spdifPlayStatusInfo, IRcspEventListener listener) {
        listener.onSPDIFPlayStatusChange(device, spdifPlayStatusInfo);
    }

    public static void notifyConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo connectedBtInfo, IRcspEventListener listener) {
        listener.onConnectedBtInfo(device, connectedBtInfo);
    }

    public static void notifyReverberation(BluetoothDevice device, ReverberationParam reverberationParam, IRcspEventListener listener){
        listener.onReverberation(device, reverberationParam);
    }

    public static void notifyVoiceFunctionChange(BluetoothDevice device, VoiceFunc voiceFunc, IRcspEventListener listener){
        listener.onVoiceFunctionChange(device, voiceFunc);
    }

    public static void notifyDynamicLimiter(BluetoothDevice device, DynamicLimiterParam dynamicLimiterParam, IRcspEventListener listener){
        listener.onDynamicLimiter(device, dynamicLimiterParam);
    }

    public static void notifyDoubleConnectionChange(BluetoothDevice device, DoubleConnectionState doubleConnectionState, IRcspEventListener listener){
        listener.onDoubleConnectionChange(device, doubleConnectionState);
    }

    public static void notifyHearingChannelsStatus(BluetoothDevice device, HearingChannelsStatus hearingChannelsStatus, IRcspEventListener listener){
        listener.onHearingChannelsStatus(device, hearingChannelsStatus);
    }

    public static void notifyHearingAssistInfo(BluetoothDevice device, HearingAssistInfo hearingAssistInfo, IRcspEventListener listener){
        listener.onHearingAssistInfo(device, hearingAssistInfo);
    }

    public static void notifySPDIFAudioSourceInfoChange(BluetoothDevice device, SPDIFAudioSourceInfo spdifAudioSourceInfo, IRcspEventListener listener) {
        listener.onSPDIFAudioSourceInfoChange(device, spdifAudioSourceInfo);
    }

    public static void notifyPCSlavePlayStatusChange(BluetoothDevice device, PCSlavePlayStatusInfo pcSlavePlayStatusInfo, IRcspEventListener listener) {
        listener.onPCSlavePlayStatusChange(device, pcSlavePlayStatusInfo);
    }

    public static void notifyAlarmNotify(BluetoothDevice device, AlarmBean alarmBean, IRcspEventListener listener) {
        listener.onAlarmNotify(device, alarmBean);
    }

    public static void notifyAlarmStop(BluetoothDevice device, AlarmBean alarmBean, IRcspEventListener listener) {
        listener.onAlarmStop(device, alarmBean);
    }

    /**
     * The same array reference reaches the listener, so caller and listener share its contents.
     */
    public static void notifyExpandFunction(BluetoothDevice device, int funcType, byte[] data, IRcspEventListener listener) {
        listener.onExpandFunction(device, funcType, data);
    }

    /**
     * Goes through addCallback, so a null listener is ignored and a listener already present is
     * not added twice. The boolean result is dropped, so the caller cannot tell which case
     * happened.
     */
    public void registerRcspEventListener(OnRcspEventListener listener) {
        addCallback(listener);
    }

    /**
     * Goes through removeCallback, so null, an empty list or a listener that was never registered
     * changes nothing, and the result is discarded. Because each delivery iterates a snapshot
     * taken when its runnable runs, a listener removed here still gets the event currently being
     * delivered but misses events queued and not yet run.
     */
    public void unregisterRcspEventListener(OnRcspEventListener listener) {
        removeCallback(listener);
    }

}
