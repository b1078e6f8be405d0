/*
 * Handler callback for a FileBrowseManager that reacts only to message 4112, which it logs as a
 * data-wait timeout. It stops the manager's waiting, then reports failure through OnFlayCallback
 * when arg1 is 1, or passes error 12304 to handleError otherwise.
 */
package app.filebrowse;

import android.os.Handler;
import android.os.Message;

import com.jieli.bluetooth.utils.JL_Log;

public final class BrowseMessageHandler implements Handler.Callback {
    public final FileBrowseManager manager;

    public BrowseMessageHandler(FileBrowseManager fileBrowseManager) {
        this.manager = fileBrowseManager;
    }

    @Override
    public final boolean handleMessage(Message message) {
        FileBrowseManager fileBrowseManager = this.manager;
        if (message.what == 4112) {
            int type = message.arg1;
            JL_Log.d("FileBrowseManager", "MSG_WAITING_FOR_DATA_TIMEOUT",
                    dev.fluttercommunity.workmanager.a.t(type, "type = ", ", ").append(fileBrowseManager.type).toString());
            fileBrowseManager.stopWaiting();
            if (type == 1) {
                fileBrowseManager.callback.OnFlayCallback(false);
            } else {
                fileBrowseManager.handleError(12304);
            }
        }
        // Returns true for every message, so the Handler's own handleMessage is never called.
        return true;
    }
}
