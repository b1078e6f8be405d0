/*
 * Runnable that carries a deferred call as a kind code, a target, a payload and a flag, so the
 * call can be posted to a thread or handler. Kind 0 passes all three values to
 * SendBleDataThread.a. Any other kind treats the target as a FileBrowseManager and the payload as
 * a file list.
 */
package app.ble;

import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import com.jieli.bluetooth.tool.ble.SendBleDataThread;

import java.util.List;

import app.filebrowse.FileBrowseManager;
import app.filebrowse.listener.FileReadListener;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public CallbackRunnable(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                FileBrowseManager fileBrowseManager = (FileBrowseManager)this.target;
                List list = (List)this.payload;
                FileReadListener fileReadListener = fileBrowseManager.callback;
                // The files are delivered before onFileReadStop, so the listener receives the list
                // before the stop notice that carries the flag.
                fileReadListener.onFileReceiver(list);
                fileReadListener.onFileReadStop(this.flag);
                return;
            }
            case 0: {
                SendBleDataThread.a((OnWriteDataCallback)this.target, (SendBleDataThread.BleSendTask)this.payload, this.flag);
                return;
            }
        }
    }
}
