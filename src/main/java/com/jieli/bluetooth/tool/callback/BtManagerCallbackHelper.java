/*
 * Fans Bluetooth adapter, scan, connection, profile, command and data notifications out to every
 * registered IBluetoothEventListener. Each overridden listener method wraps its arguments and a
 * fixed integer literal in an event object. It then hands that object to postCbEvent from
 * CbBasicHelper, which runs it at once on the main thread or queues it on the handler otherwise.
 * The listener list is read when that runnable runs, not when the event is posted, so a listener
 * added or removed in between is included or skipped. The public static notify methods call the
 * matching method directly on one given listener, on the caller's thread, with no handler or
 * snapshot.
 */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.VoiceData;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.callback.DeviceActionEvent;
import com.jieli.bluetooth.impl.callback.DeviceEvent;
import com.jieli.bluetooth.impl.callback.BleScanEvent;
import com.jieli.bluetooth.impl.callback.DeviceCommandEvent;
import com.jieli.bluetooth.impl.callback.ErrorEvent;
import com.jieli.bluetooth.impl.callback.StatusEvent;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothEventListener;

/**
 * 蓝牙状态回调帮助类
 */
public class BtManagerCallbackHelper extends CbBasicHelper<IBluetoothEventListener> implements IBluetoothEventListener {

    /**
     * There is no no-argument constructor here because Java constructors are not inherited, so a
     * handler must always be passed. A null handler is stored as is and fails with a
     * NullPointerException once an event is posted off the main thread, or on release.
     */
    public BtManagerCallbackHelper(Handler handler) {
        super(handler);
    }


    @Override
    public void onAdapterStatus(boolean bEnabled, boolean bHasConnectedDevice) {
        // StatusEvent is shared with onDiscoveryStatus: the two booleans go in the order enabled,
        // has-connected-device, and only the integer literal differs between the two calls.
        postCbEvent(new StatusEvent(5, bEnabled, bHasConnectedDevice));
    }

    @Override
    public void onDiscoveryStatus(boolean bStopByUser, boolean isScanning) {
        postCbEvent(new StatusEvent(4, bStopByUser, isScanning));
    }

    @Override
    public void onError(BaseError error) {
        postCbEvent(new ErrorEvent(error, 2));
    }

    /**
     * Direct, synchronous delivery to a single listener: a null listener throws
     * NullPointerException, and the listener's work runs on the calling thread.
     */
    public static void notifyAdapterStatus(boolean bEnabled, boolean bHasConnectedDevice, IBluetoothEventListener listener) {
        listener.onAdapterStatus(bEnabled, bHasConnectedDevice);
    }

    public static void notifyDiscoveryStatus(boolean bStopByUser, boolean isScanning, IBluetoothEventListener listener) {
        listener.onDiscoveryStatus(bStopByUser, isScanning);
    }

    public static void notifyError(BaseError error, IBluetoothEventListener listener) {
        listener.onError(error);
    }

    @Override
    public void onDiscovery(BluetoothDevice device) {
        // Plain discovery reuses DeviceActionEvent, the same class as VAD end and device switch,
        // with its own literal. Discovery that carries a BleScanMessage goes through BleScanEvent
        // instead.
        postCbEvent(new DeviceActionEvent(device, 8));
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        // Example: onConnection(device, 2) called on a background thread builds
        // DeviceEvent(device, 2, 18). postCbEvent sees a non-main thread and posts it to the
        // handler, and when it runs, each listener in the snapshot taken then receives onCallback.
        postCbEvent(new DeviceEvent(device, status, 18));
    }

    @Override
    public void onDeviceVadEnd(BluetoothDevice device) {
        postCbEvent(new DeviceActionEvent(device, 6));
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        postCbEvent(new DeviceActionEvent(device, 7));
    }

    /**
     * Calls the two-argument onDiscovery overload, whereas notifyDiscovery below calls the
     * one-argument one, so the two helpers reach different listener methods.
     */
    public static void notifyDiscoveryMessage(BluetoothDevice device, BleScanMessage message, IBluetoothEventListener listener) {
        listener.onDiscovery(device, message);
    }

    public static void notifyDiscovery(BluetoothDevice device, IBluetoothEventListener listener) {
        listener.onDiscovery(device);
    }

    public static void notifyConnection(BluetoothDevice device, int status, IBluetoothEventListener listener) {
        listener.onConnection(device, status);
    }

    public static void notifyDeviceVadEnd(BluetoothDevice device, IBluetoothEventListener listener) {
        listener.onDeviceVadEnd(device);
    }

    public static void notifySwitchConnectedDevice(BluetoothDevice device, IBluetoothEventListener listener) {
        listener.onSwitchConnectedDevice(device);
    }


    @Override
    public void onDiscovery(BluetoothDevice device, BleScanMessage message) {
        // BleScanEvent is shared with onShowDialog; the two constructions differ only by their
        // integer literal.
        postCbEvent(new BleScanEvent(device, message, 5));
    }

    @Override
    public void onSppStatus(BluetoothDevice device, int status) {
        // DeviceEvent is shared by the SPP, HFP, A2DP, bond and connection callbacks. The status
        // int is passed through untouched, and only the third argument differs between these
        // calls.
        postCbEvent(new DeviceEvent(device, status, 17));
    }

    @Override
    public void onShowDialog(BluetoothDevice device, BleScanMessage message) {
        postCbEvent(new BleScanEvent(device, message, 4));
    }

    @Override
    public void onHfpStatus(BluetoothDevice device, int status) {
        postCbEvent(new DeviceEvent(device, status, 21));
    }

    @Override
    public void onA2dpStatus(BluetoothDevice device, int status) {
        postCbEvent(new DeviceEvent(device, status, 19));
    }

    @Override
    public void onBondStatus( BluetoothDevice device, int status) {
        postCbEvent(new DeviceEvent(device, status, 20));
    }

    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        postCbEvent(new DeviceCommandEvent(device, command, 5));
    }

    @Override
    public void onDeviceResponse(BluetoothDevice device, CommandBase command) {
        postCbEvent(new DeviceCommandEvent(device, command, 6));
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, byte[] data) {
        // Raw voice bytes use ReplyHandler, the class onDeviceData also uses, while parsed
        // VoiceData uses VoiceDataEvent. The array reference is handed over as is.
        postCbEvent(new ReplyHandler(device, 3, data));
    }

    @Override
    public void onDeviceVoiceData(BluetoothDevice device, VoiceData data) {
        postCbEvent(new VoiceDataEvent(device, data, 1));
    }

    @Override
    public void onDeviceData(BluetoothDevice device, byte[] data) {
        postCbEvent(new ReplyHandler(device, 4, data));

    }

    public static void notifyDeviceData(BluetoothDevice device, byte[] data, IBluetoothEventListener listener) {
        listener.onDeviceData(device, data);
    }

    /**
     * notifyRawVoiceData and notifyVoiceData call different onDeviceVoiceData overloads, chosen by
     * the static type of data.
     */
    public static void notifyRawVoiceData(BluetoothDevice device, byte[] data, IBluetoothEventListener listener) {
        listener.onDeviceVoiceData(device, data);
    }

    public static void notifyVoiceData(BluetoothDevice device, VoiceData data, IBluetoothEventListener listener) {
        listener.onDeviceVoiceData(device, data);
    }

    public static void notifyDeviceResponse(BluetoothDevice device, CommandBase command, IBluetoothEventListener listener) {
        listener.onDeviceResponse(device, command);
    }


    public static void notifySppStatus(BluetoothDevice device, int status, IBluetoothEventListener listener) {
        listener.onSppStatus(device, status);
    }

    public static void notifyShowDialog(BluetoothDevice device, BleScanMessage scanMessage, IBluetoothEventListener listener) {
        listener.onShowDialog(device, scanMessage);
    }

    public static void notifyHfpStatus(BluetoothDevice device, int status, IBluetoothEventListener listener) {
        listener.onHfpStatus(device, status);
    }

    public static void notifyA2dpStatus(BluetoothDevice device, int status, IBluetoothEventListener listener) {
        listener.onA2dpStatus(device, status);
    }

    public static void notifyBondStatus(BluetoothDevice device, int status, IBluetoothEventListener listener) {
        listener.onBondStatus(device, status);
    }

    public static void notifyDeviceCommand(BluetoothDevice device, CommandBase command, IBluetoothEventListener listener) {
        listener.onDeviceCommand(device, command);
    }
}
