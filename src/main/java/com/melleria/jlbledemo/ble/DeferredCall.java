/*
 * Wraps one of three actions as a Kotlin no-argument function, so a caller can store it and run it
 * later. The int selector picks the action and fixes how target and argument are cast when invoke
 * runs.
 */
package com.melleria.jlbledemo.ble;

import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

/**
 * 延迟调用 - 按 selector 分派到对应的目标方法
 */
public final class DeferredCall implements Function0<Object> {

    public final int    selector;
    public final Object target;
    public final Object argument;

    public DeferredCall(final int selector, final Object target, final Object argument) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return DhfBoxHelper.runCallback((DhfBoxHelper) target, (Function0) argument);
            case 1:
                return BluetoothManager.access$connectScannedDevice((BluetoothManager) target, (String) argument);
            // Every selector other than 0 and 1 lands here; a target or argument of the wrong type
            // for its selector throws ClassCastException.
            default:
                return BluetoothManager.access$notifyDisconnectDone((BluetoothManager) target, (MethodChannel.Result) argument);
        }
    }
}
