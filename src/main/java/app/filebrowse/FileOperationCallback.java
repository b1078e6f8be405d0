/*
 * One class serves two roles, chosen by constructor. As a DisconnectListener tied to an
 * ApiManager, listener holds an ApiKey and file holds an ApiClient. As an OperationCallback tied
 * to a FileBrowseManager, it tracks one file operation. In that second role, onSuccess removes the
 * file from the cached folder tree and onError does not. Both then stop the manager's waiting and
 * notify the OperationListener, then either finish or resume browsing with the stored card and
 * file list, depending on finished.
 */
package app.filebrowse;

import com.google.android.gms.common.ConnectionResult;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.Collection;

import app.api.ApiCallback;
import app.api.ApiKey;
import app.api.ApiManager;
import app.api.internal.DisconnectListener;
import app.filebrowse.operation.OperationCallback;
import app.filebrowse.operation.OperationListener;
import service.connection.ApiClient;

public final class FileOperationCallback implements OperationCallback, DisconnectListener {
    public final Object file;
    public boolean finished;
    public final Object listener;
    public Collection fileList;
    public final Object owner;
    public Object sdCard;

    public FileOperationCallback(ApiManager owner, ApiClient client, ApiKey key) {
        this.owner = owner;
        this.sdCard = null;
        this.fileList = null;
        this.finished = false;
        this.file = client;
        this.listener = key;
    }

    /**
     * sdCard and fileList are handed to resumeBrowse when finished is false.
     */
    public FileOperationCallback(FileBrowseManager manager, FileStruct file, OperationListener listener, boolean finished, SDCardBean sdCard, ArrayList fileList) {
        this.owner = manager;
        this.file = file;
        this.listener = listener;
        this.finished = finished;
        this.sdCard = sdCard;
        this.fileList = fileList;
    }

    /**
     * The result is not delivered on the calling thread; a runnable is posted to the ApiManager's
     * handler instead.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        ((ApiManager) this.owner).handler.post(new androidx.core.app.e_2(16, this, result, false));
    }

    /**
     * Looks up the callback registered under this object's ApiKey; with no entry, the result is
     * dropped.
     */
    public void dispatchResult(final ConnectionResult connectionResult) {
        final ApiCallback callback = (ApiCallback) ((ApiManager) (this.owner)).apiMap.get((ApiKey) this.listener);
        if (callback != null) {
            callback.deliver(connectionResult);
        }
    }

    @Override
    public void onError(int errorCode) {
        final FileBrowseManager manager = (FileBrowseManager) this.owner;
        manager.stopWaiting();
        final OperationListener listener = (OperationListener) this.listener;
        listener.onError(errorCode, (FileStruct) this.file);
        // The error does not end the sequence; onFinish runs only when finished is true, otherwise
        // browsing continues.
        if (!finished) {
            manager.resumeBrowse((SDCardBean) sdCard, (ArrayList) fileList, listener);
        } else {
            listener.onFinish();
        }
    }

    @Override
    public void onSuccess() {
        final OperationListener listener = (OperationListener) this.listener;
        final FileBrowseManager manager = (FileBrowseManager) this.owner;
        final FileStruct file = (FileStruct) this.file;
        // A null card or folder skips the cache update but still reports success.
        final SDCardBean sdCard = manager.findSdCard(file.f);
        if (sdCard != null) {
            Folder folder = manager.findFolder(sdCard);
            if (folder != null) {
                // Remove the file from the first folder up the parent chain that holds it
                for (; folder != null; folder = folder.g) {
                    int fileId = file.c;
                    ArrayList children = folder.i;
                    int size = children.size();
                    boolean removed = false;
                    int index = 0;
                    FileStruct match;
                    // Scans the children in order for the first one whose c equals the file's c,
                    // casting each to File; match is null once the scan passes the end. Example:
                    // with child c values 3, 7, 9 and a file c of 7, the loop stops with index 2
                    // and match set to the second child.
                    do {
                        if (index >= size) {
                            match = null;
                            break;
                        }
                        Object child = children.get(index);
                        index++;
                        match = (File) child;
                    } while (match.c != fileId);
                    if (match != null) {
                        // remove drops only the first equal element; a false result sends the loop
                        // on to folder.g.
                        removed = children.remove(match);
                    }
                    if (removed) {
                        break;
                    }
                }
            }
        }
        // Waiting stops whether or not a cached entry was removed.
        manager.stopWaiting();
        listener.onSuccess(file);
        if (this.finished) {
            listener.onFinish();
        } else {
            manager.resumeBrowse((SDCardBean) this.sdCard, (ArrayList) this.fileList, listener);
        }
    }
}
