/*
 * One small adapter class implements many unrelated callback interfaces, and each method forwards
 * to, or reads from, the single target chosen at construction. An instance works only through the
 * interface its target fits, because every method casts target to its own type, and kind matters
 * only in construct and onCallback. onResult turns a finished task into one reply on a Flutter
 * MethodChannel.Result. i passes changed insets to every receiver of an InsetsTracker. The
 * remaining methods hand their arguments straight through to the target.
 */
package androidx.work.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.view.View;

import androidx.core.view.c2_2;
import androidx.core.view.g2_2;
import androidx.core.view.y_2;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import callback.DeviceEventCallback;

import com.google.android.gms.location.LocationSettingsStates;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.jieli.bluetooth.impl.BluetoothSpp;
import com.jieli.bluetooth.impl.RcspAuth;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.bluetooth.tool.spp.ConnectionSppThread;

import errors.ErrorListener;

import insets.InsetsReceiver;
import insets.InsetsTracker;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import plugin.ResultHolder;

import app.format.LocationSettingsHolder;

import tasks.CompletionListener;
import tasks.FailureListener;
import tasks.TaskResult;

// Shared callback object; kind selects the behaviour where one method serves several uses.
public final class SharedCallback implements SupportSQLiteOpenHelper.Factory, ObjectConstructor, ConnectionSppThread.OnSppConnectionListener, RcspAuth.IRcspAuthOp, CbBasicHelper.ICallbackHandler, ViewUtils.ViewVisitor, CompletionListener, FailureListener, EventListener.Factory, y_2 {
    /**
     * Also decides how target is cast in construct and onCallback.
     */
    public final int kind;
    public final Object target;

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return ((WorkDatabase.Companion) null).a((Context) target, configuration);
    }

    @Override
    public EventListener create(Call call) {
        // target must be an EventListener; it and the Call go to Util.a, whose listener is
        // returned.
        return Util.a((EventListener) target, call);
    }

    /**
     * Each interface method casts target to its own expected type, so a target that does not match
     * the method called fails with ClassCastException.
     */
    public SharedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(TaskResult task) {
        // target must be a ResultHolder, and its result gets exactly one reply on every path
        // below.
        MethodChannel.Result result = ((ResultHolder) this.target).result;
        // A failed task and a successful task with a null result report the same error pair.
        if (!task.isSuccessful()) {
            result.error(com.jieli.bluetooth.bean.device.alarm.a.c(3), com.jieli.bluetooth.bean.device.alarm.a.b(3), null);
            return;
        }
        // A successful task whose result is not a LocationSettingsHolder throws ClassCastException
        // here and sends no reply.
        LocationSettingsHolder locationSettingsHolder = (LocationSettingsHolder) task.getResult();
        if (locationSettingsHolder != null) {
            LocationSettingsStates locationSettingsStates = locationSettingsHolder.result.states;
            // Either flag is enough for true; missing states count as false for both.
            boolean usable = locationSettingsStates != null && locationSettingsStates.a_3;
            boolean alternativeUsable = locationSettingsStates != null && locationSettingsStates.b;
            // Example: states with a_3 false and b true reply true; with both false the reply is
            // false.
            result.success(Boolean.valueOf(usable || alternativeUsable));
            return;
        }
        result.error(com.jieli.bluetooth.bean.device.alarm.a.c(3), com.jieli.bluetooth.bean.device.alarm.a.b(3), null);
    }

    @Override
    public Object construct() {
        // Kind 1 treats target as a Class; every other kind treats it as a Constructor.
        switch (this.kind) {
            case 1:
                // Neither branch checks the cast, so a kind 1 instance built around a Constructor
                // fails with ClassCastException.
                return ConstructorConstructor.k((Class) this.target);
            default:
                return ConstructorConstructor.l((Constructor) this.target);
        }
    }

    @Override
    public g2_2 i(View view, g2_2 windowInsets) {
        // target must be an InsetsTracker; its stored insets are the last pair seen, and each call
        // compares against them.
        InsetsTracker tracker = (InsetsTracker) this.target;
        ArrayList receivers = tracker.receivers;
        c2_2 impl = windowInsets.a;
        // Both values are built the same way through c_2.b: from h for the current insets and from
        // i for the ones ignoring visibility, each with 519 and 64.
        androidx.core.graphics.c_2 insets = androidx.core.graphics.c_2.b(impl.h(519), impl.h(64));
        androidx.core.graphics.c_2 insetsIgnoringVisibility = androidx.core.graphics.c_2.b(impl.i(519), impl.i(64));
        // Receivers are told only when either value changed, so repeated identical insets cause no
        // updates.
        if (!insets.equals(tracker.insets) || !insetsIgnoringVisibility.equals(tracker.insetsIgnoringVisibility)) {
            // The tracker is updated before the loop, so a receiver that reads the tracker inside
            // update() already sees the new pair.
            tracker.insets = insets;
            tracker.insetsIgnoringVisibility = insetsIgnoringVisibility;
            // Walking from the end lets a receiver remove itself during update() without skipping
            // the others.
            for (int index = receivers.size() - 1; index >= 0; index--) {
                InsetsReceiver receiver = (InsetsReceiver) receivers.get(index);
                // Every receiver gets the same two objects, not copies.
                receiver.insets = insets;
                receiver.insetsIgnoringVisibility = insetsIgnoringVisibility;
                receiver.update();
            }
        }
        // The insets are passed on unchanged, not consumed.
        return windowInsets;
    }

    @Override
    public void onCallback(Object obj) {
        switch (this.kind) {
            // Kind 5 delivers target as the received file list; any other kind delivers it as the
            // SD card status list.
            case 5:
                ((DeviceEventCallback) obj).onFileReceiver((List) this.target);
                return;
            default:
                ((DeviceEventCallback) obj).onSdCardStatusChange((ArrayList) this.target);
                return;
        }
    }

    @Override
    public void onConnection(BluetoothDevice bluetoothDevice, UUID uuid, int status, BluetoothSocket bluetoothSocket) {
        ((BluetoothSpp) this.target).a(bluetoothDevice, uuid, status, bluetoothSocket);
    }

    /**
     * Every failure maps to code 2; the exception itself is not passed on.
     */
    @Override
    public void onFailure(Exception exception) {
        ((ErrorListener) this.target).onError(2);
    }

    @Override
    public boolean run(View view) {
        // target must be a Class array here; the boolean from ViewUtils.b is returned as is.
        return ViewUtils.b((Class[]) this.target, view);
    }

    @Override
    public boolean sendAuthDataToDevice(BluetoothDevice bluetoothDevice, byte[] data) {
        // The boolean from RcspOpImpl.sendDataToDevice is returned unchanged.
        return ((RcspOpImpl) this.target).sendDataToDevice(bluetoothDevice, data);
    }
}
