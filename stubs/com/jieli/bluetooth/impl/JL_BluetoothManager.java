/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.BluetoothCallbackImpl;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.bluetooth.utils.BluetoothUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * The SDK's Bluetooth manager and link, playing the earbuds (a device, not
 * rebuilt). The system property "earbuds" lists them as "name,address,rssi,sdkType;..." (default:
 * two pairs). Scanning finds them, connecting, disconnecting, switching and the history work on
 * them, and every event reaches the listeners on the main looper, where all state changes run.
 * A connected pair reports its system info (battery, voice mode, phone call status: it follows the
 * phone's PHONE_STATE broadcasts) and sends ADV notifies each second while its ADV broadcast is on.
 */
public class JL_BluetoothManager implements IBluetoothOperation {
    static final String EARBUDS = "Buds-A,AA:BB:CC:DD:EE:01,-48,4;Buds-B,AA:BB:CC:DD:EE:02,-63,4";
    private static final Map<String, Earbud> EARBUDS_BY_ADDRESS = new ConcurrentHashMap<>();
    final Handler main = new Handler(Looper.getMainLooper());
    final CbBasicHelper<BluetoothCallbackImpl> listeners = new CbBasicHelper<>(main);
    private final List<Earbud> earbuds = new ArrayList<>();
    private final List<HistoryBluetoothDevice> history = new CopyOnWriteArrayList<>();
    private final List<BluetoothDevice> connected = new CopyOnWriteArrayList<>();
    private volatile BluetoothDevice active, connecting;
    private volatile boolean scanning, reconnecting;
    private volatile BluetoothOption option = BluetoothOption.createDefaultOption();
    private Context context;
    private BroadcastReceiver phone;
    private int scanId;

    public void start(Context context) {
        EARBUDS_BY_ADDRESS.clear();
        for (String earbud : System.getProperty("earbuds", EARBUDS).split(";")) {
            String[] f = earbud.split(",");
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(f[1].trim());
            name(device, f[0].trim());
            Earbud e = new Earbud(device, f[0].trim(), Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()));
            earbuds.add(e);
            EARBUDS_BY_ADDRESS.put(e.address, e);
        }
        this.context = context;
        phone = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                int status = TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? 1
                        : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? 3 : 0;
                for (BluetoothDevice device : connected) {
                    earbud(device).callStatus = status;
                    pushSysInfo(earbud(device), new AttrBean(15, new byte[] {(byte) status}));
                }
            }
        };
        context.registerReceiver(phone, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
                Context.RECEIVER_EXPORTED);
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        if (phone != null) context.unregisterReceiver(phone);
        EARBUDS_BY_ADDRESS.clear();
    }

    /** The system's Bluetooth service names a device; under Robolectric its shadow holds the name. */
    private static void name(BluetoothDevice device, String name) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                    .getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("earbuds are played under Robolectric only", e);
        }
    }

    /** The named device of an earbud's address, or null. */
    public static BluetoothDevice earbudDevice(String address) {
        Earbud e = EARBUDS_BY_ADDRESS.get(address);
        return e == null ? null : e.device;
    }

    public Earbud earbud(BluetoothDevice device) {
        return device == null ? null : EARBUDS_BY_ADDRESS.get(device.getAddress());
    }

    /** The earbud of a connected device, or null. */
    public Earbud connectedEarbud(BluetoothDevice device) {
        return device != null && connected.contains(device) ? earbud(device) : null;
    }

    public void configure(BluetoothOption option) {
        this.option = option;
    }

    public void later(long ms, Runnable task) {
        main.postDelayed(task, ms);
    }

    public void dispatch(CbBasicHelper.ICallbackHandler<BluetoothCallbackImpl> event) {
        listeners.postCbEvent(event);
    }

    public void rcspEvent(Consumer<BTRcspEventCallback> event) {
        dispatch(l -> {
            if (l instanceof BTRcspEventCallback) event.accept((BTRcspEventCallback) l);
        });
    }

    public void deviceCommand(Earbud e, CommandBase<?, ?> command) {
        rcspEvent(l -> l.onDeviceCommand(e.device, command));
    }

    public void pushSysInfo(Earbud e, AttrBean... attrs) {
        deviceCommand(e, new UpdateSysInfoCmd(new UpdateSysInfoParam((byte) -1, Arrays.asList(attrs))));
    }

    public void addEventListener(BluetoothCallbackImpl listener) {
        listeners.addCallback(listener);
    }

    public void removeEventListener(BluetoothCallbackImpl listener) {
        listeners.removeCallback(listener);
    }

    public IBluetoothOperation getBluetoothOperation() {
        return this;
    }

    /** Scans for timeoutMs; 0 when started, -1 while Bluetooth is off. */
    public int scan(int timeoutMs) {
        if (!BluetoothUtil.isBluetoothEnable()) return -1;
        // Discovery is a fixed sequence here, one earbud every 200 ms in list order with the same
        // RSSI each time, whereas the SDK reports whatever the radio finds.
        main.post(() -> {
            int id = ++scanId;
            scanning = true;
            dispatch(l -> l.onDiscoveryStatus(true, true));
            for (int i = 0; i < earbuds.size(); i++) {
                Earbud e = earbuds.get(i);
                later(200L * (i + 1), () -> {
                    if (scanning && id == scanId) dispatch(l -> l.onDiscovery(e.device, e.scanMessage()));
                });
            }
            later(timeoutMs, () -> {
                if (id == scanId) stopScan();
            });
        });
        return 0;
    }

    public int stopScan() {
        main.post(() -> {
            if (!scanning) return;
            scanning = false;
            scanId++;
            dispatch(l -> l.onDiscoveryStatus(true, false));
        });
        return 0;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    /**
     * The way argument is ignored here and every connection takes the same route, while the SDK
     * picks the link type from it.
     */
    public void connect(BluetoothDevice device, int way) {
        main.post(() -> connectNow(device, null));
    }

    /** Connects in 300 ms: an address that no earbud has fails (0 after 3). */
    private void connectNow(BluetoothDevice device, Consumer<Boolean> done) {
        if (connected.contains(device) || connecting != null) {
            if (done != null) done.accept(connected.contains(device));
            return;
        }
        Earbud e = earbud(device);
        BluetoothDevice target = e != null ? e.device : device;
        connecting = target;
        dispatch(l -> l.onConnection(target, 3));
        // A connection here always settles after a fixed 300 ms, whereas the SDK's timing depends
        // on the radio link and can end in a timeout.
        later(300, () -> {
            connecting = null;
            if (e == null) {
                dispatch(l -> l.onConnection(target, 0));
                if (done != null) done.accept(false);
                return;
            }
            if (!option.isUseMultiDevice()) {
                for (BluetoothDevice other : connected) disconnectNow(other);
            }
            e.deviceInfo = new DeviceInfo(e.name, e.address, e.address, e.sdkType);
            e.advBroadcast = true;
            int connection = ++e.connection;
            connected.add(e.device);
            active = e.device;
            for (HistoryBluetoothDevice h : history) {
                if (h.getAddress().equals(e.address)) history.remove(h);
            }
            history.add(0, new HistoryBluetoothDevice(e.name, e.address));
            dispatch(l -> l.onBondStatus(e.device, BluetoothDevice.BOND_BONDING));
            dispatch(l -> l.onBondStatus(e.device, BluetoothDevice.BOND_BONDED));
            dispatch(l -> l.onConnection(e.device, 1));
            pushSysInfo(e, new AttrBean(0, new byte[] {(byte) e.adv.getLeftDeviceQuantity()}),
                    new AttrBean(13, e.voiceModeBytes()), new AttrBean(15, new byte[] {(byte) e.callStatus}));
            advNotify(e, connection);
            if (done != null) done.accept(true);
        });
    }

    private void advNotify(Earbud e, int connection) {
        if (!e.advBroadcast || connection != e.connection || !connected.contains(e.device)) return;
        deviceCommand(e, new NotifyAdvInfoCmd(new NotifyAdvInfoParam(e.advSeq++, e.address, e.adv)));
        later(1000, () -> advNotify(e, connection));
    }

    public void disconnect(BluetoothDevice device) {
        main.post(() -> disconnectNow(device));
    }

    private void disconnectNow(BluetoothDevice device) {
        Earbud e = earbud(device);
        if (e == null || !connected.remove(e.device)) return;
        e.stopRecording();
        e.connection++;
        if (e.device.equals(active)) active = connected.isEmpty() ? null : connected.get(0);
        dispatch(l -> l.onConnection(e.device, 0));
    }

    /** Tells the listeners that the user picked device; they make it the active one. */
    public void switchConnectedDevice(BluetoothDevice device) {
        main.post(() -> {
            if (connected.contains(device)) rcspEvent(l -> l.onSwitchConnectedDevice(earbud(device).device));
        });
    }

    @Override
    public void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice history, long timeoutMs,
            OnReconnectHistoryRecordListener listener) {
        // timeoutMs is never read here; the outcome comes from connectNow after its 300 ms,
        // whereas the SDK gives up once the timeout passes.
        main.post(() -> {
            BluetoothDevice device = BluetoothUtil.getRemoteDevice(history.getAddress());
            if (device == null) {
                listener.onFailed(history, new BaseError(BaseError.ERR_PARAM, "no device " + history.getAddress()));
                return;
            }
            reconnecting = true;
            connectNow(device, ok -> {
                reconnecting = false;
                if (ok) listener.onSuccess(history);
                else listener.onFailed(history, new BaseError(BaseError.ERR_TIMEOUT, "device not found"));
            });
        });
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    @Override
    public boolean isConnecting() {
        return connecting != null;
    }

    @Override
    public BluetoothDevice getConnectingDevice() {
        return connecting;
    }

    public BluetoothDevice getConnectedDevice() {
        return active;
    }

    public List<BluetoothDevice> getConnectedDeviceList() {
        return new ArrayList<>(connected);
    }

    public boolean isConnectedBtDevice(BluetoothDevice device) {
        return device != null && connected.contains(device);
    }

    @Override
    public boolean isConnectedSppDevice(BluetoothDevice device) {
        // Always false here, and isConnectedBLEDevice counts every connection as BLE, whereas the
        // SDK tells SPP and BLE links apart.
        return false;
    }

    @Override
    public boolean isConnectedBLEDevice(BluetoothDevice device) {
        return isConnectedBtDevice(device);
    }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        Earbud e = connectedEarbud(device);
        return e == null ? null : e.deviceInfo;
    }

    @Override
    public BluetoothDevice getCacheEdrDevice(BluetoothDevice device) {
        // Returns the device it is given, whereas the SDK looks up the classic (EDR) device cached
        // for a BLE one.
        return device;
    }

    @Override
    public BluetoothDevice getActivityBluetoothDevice() {
        return active;
    }

    @Override
    public void setActivityBluetoothDevice(BluetoothDevice device) {
        if (isConnectedBtDevice(device)) active = earbud(device).device;
    }

    /** The earbud takes firmware; an empty block ends the image, and it reboots into it (back in 1 s). */
    @Override
    public boolean sendDataToDevice(BluetoothDevice device, byte[] data) {
        Earbud e = connectedEarbud(device);
        if (e == null) return false;
        e.firmwareBytes += data.length;
        if (data.length == 0) {
            main.post(() -> {
                e.play("firmware of " + e.firmwareBytes + " bytes: rebooting");
                e.firmwareBytes = 0;
                disconnectNow(e.device);
                later(1000, () -> connectNow(e.device, null));
            });
        }
        return true;
    }

    public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() {
        return new ArrayList<>(history);
    }

    public boolean isMatchDevice(String address, String other) {
        return address != null && address.equalsIgnoreCase(other);
    }

    public void removeHistoryDevice(HistoryBluetoothDevice device, IActionCallback<HistoryBluetoothDevice> callback) {
        main.post(() -> {
            for (HistoryBluetoothDevice h : history) {
                if (h.getAddress().equals(device.getAddress())) {
                    history.remove(h);
                    callback.onSuccess(h);
                    return;
                }
            }
            callback.onError(new BaseError(BaseError.ERR_PARAM, "not in history: " + device.getAddress()));
        });
    }

    public void clearHistoryDeviceRecord() {
        history.clear();
    }
}
