/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.alarm.AuditionParam;
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.impl.Earbud;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's RCSP controller. Each RCSP request is answered by the earbud
 * (JL_BluetoothManager plays them) 20 ms later on the main looper, with the events it causes; a
 * device that is not connected answers an error.
 */
public class RCSPController {
    private static RCSPController instance;
    private static boolean init;
    private final JL_BluetoothManager manager = new JL_BluetoothManager();

    public static synchronized RCSPController getInstance() {
        if (instance == null) instance = new RCSPController();
        return instance;
    }

    public static synchronized boolean isInit() {
        return init;
    }

    public static synchronized void init(Context context, BluetoothOption option) {
        getInstance().configure(option);
        instance.manager.start(context);
        init = true;
    }

    /** Releases the controller; the next getInstance makes a new one. */
    public static synchronized void destroy() {
        if (instance != null) instance.manager.release();
        instance = null;
        init = false;
    }

    public void configure(BluetoothOption option) {
        manager.configure(option);
    }

    public JL_BluetoothManager getBluetoothManager() {
        return manager;
    }

    /** The RCSP link that TranslationImpl works over. */
    public JL_BluetoothManager getRcspOp() {
        return manager;
    }

    public IBluetoothOperation getBtOperation() {
        return manager;
    }

    public BluetoothDevice getUsingDevice() {
        return manager.getConnectedDevice();
    }

    public DeviceInfo getDeviceInfo() {
        return manager.getDeviceInfo(getUsingDevice());
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        return manager.getDeviceInfo(device);
    }

    public boolean isDeviceConnected(BluetoothDevice device) {
        return manager.isConnectedBtDevice(device);
    }

    public void addBTRcspEventCallback(BTRcspEventCallback callback) {
        manager.addEventListener(callback);
    }

    public void removeBTRcspEventCallback(BTRcspEventCallback callback) {
        manager.removeEventListener(callback);
    }

    /** The earbud answers work's value, or an error when work throws IllegalArgumentException. */
    private <T> void request(BluetoothDevice device, OnRcspActionCallback<T> callback, Function<Earbud, T> work) {
        // Every answer comes after a fixed 20 ms with no timeout path, unlike the SDK, whose
        // answers wait on the device over the link.
        manager.later(20, () -> {
            Earbud e = manager.connectedEarbud(device);
            BaseError error = e == null ? new BaseError(BaseError.ERR_NOT_CONNECTED, "device not connected") : null;
            T value = null;
            if (e != null) {
                try {
                    value = work.apply(e);
                } catch (IllegalArgumentException x) {
                    error = new BaseError(BaseError.ERR_PARAM, x.getMessage());
                }
            }
            if (callback == null) return;
            if (error != null) callback.onError(device, error);
            else callback.onSuccess(e.device, value);
        });
    }

    public void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            manager.rcspEvent(l -> l.onEqChange(e.device, e.eq));
            manager.rcspEvent(l -> l.onEqPresetChange(e.device, e.presets));
            return true;
        });
    }

    public void configEqInfo(BluetoothDevice device, EqInfo info, OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            if (info == null) throw new IllegalArgumentException("no EQ info");
            e.eq = info;
            manager.rcspEvent(l -> l.onEqChange(e.device, info));
            return true;
        });
    }

    public void readAlarmDefaultBellList(BluetoothDevice device, OnRcspActionCallback<List<DefaultAlarmBell>> callback) {
        request(device, callback, e -> {
            e.deviceInfo.setAlarmDefaultBells(e.bells);
            return e.bells;
        });
    }

    public void auditionAlarmBell(BluetoothDevice device, AuditionParam param, OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            e.playingBell = param.getName();
            e.play("bell " + param.getName());
            return true;
        });
    }

    public void stopPlayAlarmBell(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            if (e.playingBell != null) e.play("no bell (" + e.playingBell + " stopped)");
            e.playingBell = null;
            return true;
        });
    }

    /** The device reports its voice mode through onCurrentVoiceMode. */
    public void getCurrentVoiceMode(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            manager.rcspEvent(l -> l.onCurrentVoiceMode(e.device, e.voiceMode));
            return true;
        });
    }

    /** The device takes the mode and reports it in its system info (attribute 13). */
    public void setCurrentVoiceMode(BluetoothDevice device, VoiceMode mode, OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            e.voiceMode = mode;
            manager.pushSysInfo(e, new AttrBean(13, e.voiceModeBytes()));
            return true;
        });
    }

    public void configKeySettings(BluetoothDevice device, List<ADVInfoResponse.KeySettings> list,
            OnRcspActionCallback<Boolean> callback) {
        request(device, callback, e -> {
            e.adv.setKeySettingsList(list);
            return true;
        });
    }

    /** Attribute 5 is the work mode; the device then asks the app to read its ADV info again (cmd 196, op 0). */
    public void modifyDeviceSettingsInfo(BluetoothDevice device, int attr, byte[] data, OnRcspActionCallback<Boolean> callback) {
        // Any attribute other than 5 is answered with success but changes nothing here, whereas
        // the SDK sends it to the device.
        request(device, callback, e -> {
            if (attr == 5) {
                e.adv.setWorkModel(data[0]);
                manager.deviceCommand(e, new RequestAdvOpCmd(new RequestAdvOpParam(0)));
            }
            return true;
        });
    }

    public void getDeviceSettingsInfo(BluetoothDevice device, int mask, OnRcspActionCallback<ADVInfoResponse> callback) {
        // The mask is ignored and the whole ADV info comes back, whereas the SDK asks the device
        // only for the masked fields.
        request(device, callback, e -> e.adv);
    }

    public void controlAdvBroadcast(BluetoothDevice device, boolean on, OnRcspActionCallback<Boolean> callback) {
        // Turning the broadcast off ends the ADV notify loop, and turning it on again does not
        // restart it before the next connection, since only connectNow starts advNotify.
        request(device, callback, e -> e.advBroadcast = on);
    }

    /** A custom command is answered with status 0; its payload, when JSON, comes back as the device's own custom command. */
    public void sendRcspCommand(BluetoothDevice device, CommandBase<?, ?> command, RcspCommandCallback callback) {
        request(device, new OnRcspActionCallback<Boolean>() {
            @Override
            public void onSuccess(BluetoothDevice d, Boolean message) {
                command.setStatus(0);
                callback.onCommandResponse(d, command);
            }

            @Override
            public void onError(BluetoothDevice d, BaseError error) {
                callback.onErrCode(d, error);
            }
        }, e -> {
            // Commands other than CustomCmd get status 0 and have no effect here, whereas the SDK
            // sends each command to the device.
            if (command instanceof CustomCmd) {
                byte[] data = ((CustomCmd) command).getParam().getData();
                try {
                    new JSONObject(new String(data, StandardCharsets.UTF_8));
                    manager.deviceCommand(e, CommandBuilder.buildCustomCmd(data));
                } catch (JSONException notJson) {
                    e.play("custom command of " + data.length + " bytes");
                }
            }
            return true;
        });
    }
}
