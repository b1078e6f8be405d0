/*
 * Handles the result of a request to leave translation mode by setting the manager's feed flag to
 * true and logging failures under the manager's tag.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import com.jieli.bluetooth.utils.JL_Log

class ExitTranslateModeCallback(private val manager: BluetoothManager) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {

        try {
            // The flag is written only when it is currently false, and any exception from reading
            // or writing it is swallowed.
            if (!manager.feed) {
                manager.feed = true}
        } catch (e: Exception) {}

    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        JL_Log.e(manager.tag, "exitTranslateMode退出失败")
        // With a null error this block is skipped, so feed stays unchanged and only the null-error
        // message is logged.
        error?.apply {
            message
                try {
                    if (!manager.feed) {
                        manager.feed = true}
                } catch (e: Exception) {}
            JL_Log.e(manager.tag, "exitTranslateMode退出失败不为空")
        }?: JL_Log.e(manager.tag, "exitTranslateMode退出失败空")
    }
}
