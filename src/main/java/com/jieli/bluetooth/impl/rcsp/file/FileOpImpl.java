/*
 * Provides storage browsing, formatting, music playback by path and large-file create, read and
 * delete on top of the FileBrowseManager singleton. A listing is split into a request and later
 * events. listFiles stores a BrowseParam, then handleFileDataStep either replays a cached page
 * after a delay or asks the manager for path data. readListener, registered in the constructor,
 * collects the entries and delivers a BrowseResult on stop or failure. browseParam,
 * operationCallback and task each allow one pending listing, playback request or task at a time,
 * and destroy clears all of them.
 */
package com.jieli.bluetooth.impl.rcsp.file;

import android.bluetooth.BluetoothDevice;

import androidx.appcompat.app.r0_2;
import androidx.appcompat.app.v_2;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.command.file_op.DeviceFormatCmd;
import com.jieli.bluetooth.bean.file.BrowseResult;
import com.jieli.bluetooth.bean.file.op.CreateFileParam;
import com.jieli.bluetooth.bean.file.op.DeleteFileParam;
import com.jieli.bluetooth.bean.file.op.ReadFileParam;
import com.jieli.bluetooth.constant.ErrorCode;
import com.jieli.bluetooth.impl.rcsp.BaseFunction;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.task.CreateFileTask;
import com.jieli.bluetooth.impl.rcsp.task.DeleteFileTask;
import com.jieli.bluetooth.impl.rcsp.task.ReadFileTask;
import com.jieli.bluetooth.impl.rcsp.task.TaskBase;
import com.jieli.bluetooth.interfaces.rcsp.IFileOp;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import manager.FileBrowseManager;

import command.FileCmdHelper;

import callback.FileBrowseCallback;
import callback.FormatCallback;
import callback.ReplyHandler;

/**
 * File operation implement
 */
public class FileOpImpl extends BaseFunction implements IFileOp {

    /**
     * Created lazily by instance(); destroy resets it to null so a later call builds a fresh
     * object.
     */
    public static volatile FileOpImpl instance;
    public final FileBrowseManager fileBrowseManager;//文件浏览管理类
    /**
     * One slot shared by create, read and delete tasks; while the task runs, new ones are refused.
     */
    public TaskBase task = null;
    /**
     * Non-null while a listing is pending: readListener fills it, and clearBrowseParam releases
     * it.
     */
    public BrowseParam browseParam;
    /**
     * Pending playMusic callback, answered and cleared by readListener.OnFlayCallback.
     */
    public OnRcspActionCallback<Boolean> operationCallback;

    public FileOpImpl(RcspOpImpl rcspOp) {
        super(rcspOp);
        this.fileBrowseManager = FileBrowseManager.getInstance();
        // Field initializers run before this constructor body, so readListener is already set when
        // it is registered; destroy removes it again.
        fileBrowseManager.callbackManager.addCallback(readListener);
    }

    /**
     * Double-checked locking on the volatile field. rcspOp is used only when the object is first
     * created; later calls return the existing instance whatever they pass.
     */
    public static FileOpImpl instance(RcspOpImpl rcspOp) {
        if (instance == null) {
            synchronized (FileOpImpl.class) {
                if (instance == null) {
                    instance = new FileOpImpl(rcspOp);
                }
            }
        }
        return instance;
    }

    public final void clearBrowseParam() {
        if (browseParam != null) {
            browseParam.getFiles().clear();
        }
        browseParam = null;
    }

    /**
     * The message text comes from ErrorCode.code2Msg for the given code.
     */
    public final <T> void notifyFlowError(String method, OnFlowStateCallback<T> callback, BluetoothDevice device, int code) {
        notifyFlowError(method, callback, device, code, ErrorCode.code2Msg(code));
    }

    /**
     * The error is logged even when there is no callback to notify.
     */
    public final <T> void notifyFlowError(String method, OnFlowStateCallback<T> callback, BluetoothDevice device, int code, String msg) {
        JL_Log.e(tag, method, "(onFlowError) ---> device : " + device + ", code : " + code + ", " + msg);
        if (callback == null) return;
        callback.onError(device, code, msg);
    }

    public final void notifyTaskError(String method, OnTaskStateListener callback, int code) {
        notifyTaskError(method, callback, code, ErrorCode.code2Msg(code));
    }

    public final void notifyTaskError(String method, OnTaskStateListener callback, int code, String msg) {
        JL_Log.e(tag, method, "(onTaskError) ---> code : " + code + ", " + msg);
        if (callback == null) return;
        callback.onError(code, msg);
    }

    public final BluetoothDevice getCurrentDevice() {
        return rcspOp.getConnectedDevice();
    }

    @Override
    public List<SDCardBean> getOnlineStorage() {
        return fileBrowseManager.getOnlineStorage();
    }

    @Override
    public Folder getCurrentFolder(SDCardBean sdCardBean) {
        return fileBrowseManager.getCurrentFolder(sdCardBean);
    }

    /**
     * Refused with 12305 while a previous listing is still pending. onStart fires before the step
     * runs, so a failing step produces onStart followed by onError; on success the result arrives
     * later through readListener.
     */
    @Override
    public void listFiles(BluetoothDevice device, Folder folder, int offset, int pageSize, OnFlowStateCallback<BrowseResult> callback) {
        int code;
        if (browseParam != null) {
            notifyFlowError("listFiles", callback, device, 12305);
            return;
        }
        browseParam = new BrowseParam(device, folder, offset, pageSize, callback);
        // The page size lives in the shared manager, so setting it here also changes later
        // requests and the cache slicing in handleFileDataStep.
        if (fileBrowseManager.pageSize != pageSize) {
            fileBrowseManager.pageSize = pageSize;
        }
        if (callback != null) {
            callback.onStart(device);
        }
        code = handleFileDataStep(folder, offset);
        if (code != 0) {
            // Must be cleared, or the next listFiles would be refused as busy.
            clearBrowseParam();//释放
            notifyFlowError("listFiles", callback, device, code);
        }
    }

    /**
     * The device falls back to the connected one when the storage has none. Offline storage gives
     * 12306 and a busy manager gives 12305; otherwise a format command for the storage's index is
     * sent, and its result comes back through the anonymous FormatCallback.
     */
    @Override
    public void formatStorage(SDCardBean sdCardBean, OnFlowStateCallback<Integer> callback) {
        BluetoothDevice device = sdCardBean.device != null ? sdCardBean.device : getCurrentDevice();
        if (callback != null) {
            callback.onStart(device);
        }
        int code = 0;
        if (fileBrowseManager.isOffline(sdCardBean)) {
            code = 12306;
        } else if (fileBrowseManager.isOperating) {
            code = 12305;
        } else {
            final BluetoothDevice formatDevice = device;
            FileBrowseManager manager = fileBrowseManager;
            // Set before sending, so listing and playback requests are refused while the flag
            // stays set.
            manager.isOperating = true;
            FileCmdHelper formatHelper = manager.cmdHelper;
            int storageIndex = sdCardBean.index;
            r0_2 formatRun = new r0_2(manager, sdCardBean, new FormatCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        // onStop reports the index of the storage that was formatted.
                        callback.onStop(formatDevice, sdCardBean.index);
                    }
                }

                @Override
                public void onError(int code) {
                    notifyFlowError("formatStorage", callback, formatDevice, code);
                }
            }, 5);
            // The command goes to the operator's connected device, not to the device chosen above
            // from the storage.
            formatHelper.rcspOp.sendRcspCommand(formatHelper.rcspOp.getConnectedDevice(), new DeviceFormatCmd(new DeviceFormatCmd.Param(storageIndex)), new v_2(14, formatHelper, formatRun));
        }
        if (code != 0) {
            notifyFlowError("formatStorage", callback, device, code);
        }
    }

    /**
     * True while the manager's busy flag is set or flow 1 is running for the device.
     */
    @Override
    public boolean isFileOperating(BluetoothDevice device) {
        return fileBrowseManager.isOperating || isFlowRunning(device, 1);
    }

    /**
     * Passes manager events on to the pending listing or playback request; events that arrive when
     * nothing is pending are ignored.
     */
    public final FileBrowseCallback readListener = new FileBrowseCallback() {

        // Reports once, then clears the callback so the next playMusic is accepted.
        @Override
        public void OnFlayCallback(boolean bol) {
            OnRcspActionCallback<Boolean> callback = operationCallback;
            if (callback == null) return;
            callback.onSuccess(getCurrentDevice(), bol);
            operationCallback = null;
        }

        @Override
        public void onSdCardStatusChange(List<SDCardBean> list) {

        }

        @Override
        public void onFileReadStart() {

        }

        // A listing may arrive in several batches; each batch is appended to the pending list.
        @Override
        public void onFileReceiver(List<FileStruct> list) {
            if (browseParam == null) return;
            List<FileStruct> files = browseParam.getFiles();
            files.addAll(list);
        }

        @Override
        public void onFileReadStop(boolean isSuccess) {
            // Read into a local variable because clearBrowseParam sets the field to null before
            // the callback runs.
            BrowseParam param = browseParam;
            if (param == null) return;
            OnFlowStateCallback<BrowseResult> callback = param.getCallback();
            // The entries are copied before clearBrowseParam empties the original list, so the
            // result keeps them.
            BrowseResult result = new BrowseResult(param.getFolder(), new ArrayList<>(param.getFiles()), isSuccess);
            // Cleared before calling back, so the callback can start another listFiles without
            // being refused.
            clearBrowseParam();
            if (callback != null) {
                callback.onStop(getCurrentDevice(), result);
            }
        }

        @Override
        public void onFileReadFailed(int code) {
            BrowseParam param = browseParam;
            if (param == null) return;
            OnFlowStateCallback<BrowseResult> callback = param.getCallback();
            BluetoothDevice device = param.getDevice();
            // Released before the error is reported, for the same reason as in onFileReadStop.
            clearBrowseParam();
            notifyFlowError("onFileReadFailed", callback, device, code);
        }
    };

    /**
     * Refused with 12305 only while the current task is running; a finished task is simply
     * replaced. A nonzero code from start is passed to the listener as an error.
     */
    @Override
    public void createBigFile(CreateFileParam createFileParam, OnTaskStateListener callback) {
        if (task != null && task.isRun()) {
            notifyTaskError("createBigFile", callback, 12305);
            return;
        }
        int code;
        task = new CreateFileTask(rcspOp, createFileParam, callback);
        code = task.start();
        if (code != 0) {
            notifyTaskError("createBigFile", callback, code);
        }
    }

    @Override
    public boolean isFileTransferring(BluetoothDevice device) {
        // The device argument is not consulted: only the shared task slot is checked, and delete
        // tasks do not count as transfers.
        return (task instanceof CreateFileTask || task instanceof ReadFileTask) && task.isRun();
    }

    /**
     * onSuccess is called in every case; its Boolean is true only when a create or read task was
     * running and cancel returned 0.
     */
    @Override
    public void cancelBigFileTransfer(BluetoothDevice device, int taskType, OnRcspActionCallback<Boolean> callback) {
        boolean isCancel = false;
        if (isFileTransferring(device)) {
            int code = task.cancel(taskType);
            JL_Log.i(tag, "cancelBigFileTransfer", "ret = " + code);
            isCancel = (code == 0);
        }
        if (callback != null) {
            callback.onSuccess(device, isCancel);
        }
    }

    @Override
    public void readBigFile(ReadFileParam param, OnTaskStateListener callback) {
        if (task != null && task.isRun()) {
            notifyTaskError("readBigFile", callback, 12305);
            return;
        }
        int code;
        task = new ReadFileTask(rcspOp, param, callback);
        code = task.start();
        if (code != 0) {
            notifyTaskError("readBigFile", callback, code);
        }
    }

    /**
     * Cancels the task with type 0 and drops the pending listing and playback state without
     * notifying their callbacks, then unregisters the listener and resets the singleton.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (task != null) {
            task.cancel(0);
            task = null;
        }
        clearBrowseParam();
        operationCallback = null;
        fileBrowseManager.callbackManager.removeCallback(readListener);
        instance = null;
    }

    /**
     * Returns 0 once a cached replay or a device read is underway, or an error code otherwise.
     * offset is 1-based and must be at least 1: with pageSize 20 and offset 21, the page covers
     * cached indexes 20 to 39.
     */
    private int handleFileDataStep(Folder folder, final int offset) {
        if (null == folder) {
            return 4097;
        }
        SDCardBean sdCardBean = fileBrowseManager.getStorageByType(folder.storageType);
        if (sdCardBean == null || fileBrowseManager.isOffline(sdCardBean)) {
            JL_Log.i("FileBrowseManager", "listFiles", CommonUtil.formatString("Storage[%s] is offline.", sdCardBean));
            return 12306;
        }
        if (sdCardBean.device == null) {
            JL_Log.i("FileBrowseManager", "listFiles", "Wrong parameters.");
            return 4097;
        }
        if (fileBrowseManager.isOperating) {
            JL_Log.i("FileBrowseManager", "listFiles", "Reading file data.");
            return 12305;
        }
        // Files of the current folder that are already cached
        final List<FileStruct> cacheFiles;
        SDCardBean cacheStorage = fileBrowseManager.getStorageByType(folder.storageType);
        Folder cacheFolder = cacheStorage == null ? null : fileBrowseManager.getCurrentFolder(cacheStorage);
        if (cacheFolder == null) {
            cacheFiles = new ArrayList<>();
        } else {
            int cacheSize = cacheFolder.files.size();
            boolean loadFinished = cacheFolder.loadFinished;
            JL_Log.d("FileBrowseManager", "readCacheFiles", "cacheDataSize = " + cacheSize + ", offset = " + offset + ", isLoadFinished = " + loadFinished);
            // A fully loaded folder serves everything from offset to the end, even less than a
            // page: with 25 cached and offset 21 this gives indexes 20 to 24. With offset 26 this
            // test fails, the next one yields an empty list, and the step falls through to a
            // device read.
            if (loadFinished && cacheSize >= offset) {
                cacheFiles = cacheFolder.getFileStructs().subList(offset - 1, cacheSize);
            } else if (cacheSize < fileBrowseManager.pageSize + offset - 1) {
                cacheFiles = new ArrayList<>();
            } else {
                // A full page is cached: with 40 entries and offset 21 this gives indexes 20 to
                // 39.
                cacheFiles = cacheFolder.getFileStructs().subList(offset - 1, fileBrowseManager.pageSize + offset - 1);
            }
        }
        int size = cacheFiles.size();
        JL_Log.d("FileBrowseManager", "listFiles", folder + ", offset = " + offset + ", cacheFiles size = " + size);
        if (size > 0) {
            JL_Log.d("FileBrowseManager", "listFiles", "callback cache file list.");
            // The replayed page counts as complete when its last entry's cluster equals the last
            // file of a fully loaded current folder; that flag becomes onFileReadStop's argument.
            FileStruct lastFs = cacheFiles.get(size - 1);
            boolean lastFile = false;
            if (lastFs != null) {
                SDCardBean storage = fileBrowseManager.getStorageByType(folder.storageType);
                Folder current = storage == null ? null : fileBrowseManager.getCurrentFolder(storage);
                if (current != null && !current.files.isEmpty() && current.loadFinished
                        && ((File) current.files.get(current.files.size() - 1)).cluster == lastFs.cluster) {
                    lastFile = true;
                }
            }
            final boolean isLastFile = lastFile;
            // The 300 ms delay lets listFiles return before the replayed events reach
            // readListener, which by then finds browseParam set.
            fileBrowseManager.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fileBrowseManager.callbackManager.onFileReceiver(cacheFiles);
                    fileBrowseManager.callbackManager.onFileReadStop(isLastFile);
                }
            }, 300L);

            return 0;
        }
        PathData pathData;
        // sdCardBean was looked up by this same storage type, so a mismatch arises only if the
        // manager returns storage of another type; that case returns 24579.
        if (sdCardBean.type == folder.storageType) {
            // Clusters from the root down to this folder; a repeated cluster ends the walk
            ArrayList<Integer> clusterPath = new ArrayList<>();
            clusterPath.add(folder.cluster);
            for (Folder parent = folder.parent; parent != null; parent = parent.parent) {
                int cluster = parent.cluster;
                if (clusterPath.contains(cluster)) {
                    break;
                }
                clusterPath.add(cluster);
            }
            // The list was built from the folder upward, so reversing it puts the root first and
            // the folder's own cluster last.
            Collections.reverse(clusterPath);
            pathData = new PathData(folder.isDir ? 1 : 0, (short) offset, fileBrowseManager.pageSize, sdCardBean.index, clusterPath);
        } else {
            pathData = null;
        }
        if (pathData == null) {
            JL_Log.i("FileBrowseManager", "listFiles", "File is not in storage.");
            return 24579;
        }
        // The busy flag is set before the request, so further listings, formats and playback are
        // refused until it is cleared.
        fileBrowseManager.isOperating = true;
        fileBrowseManager.requestPathData(pathData, sdCardBean);
        return 0;
    }

    /**
     * Only one playback request may be pending: a second call while operationCallback is set gets
     * 12305 and leaves the first untouched. The callback is stored before validation, and every
     * error path clears it again; on success the answer arrives through
     * readListener.OnFlayCallback.
     */
    @Override
    public void playMusic(BluetoothDevice device, RegFile regFile, OnRcspActionCallback<Boolean> callback) {
        int code = 12305;
        if (operationCallback != null) {
            CommonUtil.callbackErrorEvent(tag, "playMusic", callback, device, new BaseError(code));
            return;
        }
        operationCallback = callback;
        if (regFile == null) {
            code = 4097;
        } else {
            SDCardBean sdCardBean = fileBrowseManager.getStorageByType(regFile.storageType);
            if (sdCardBean == null || fileBrowseManager.isOffline(sdCardBean)) {
                code = 12306;
            } else if (!fileBrowseManager.isOperating) {
                JL_Log.d("FileBrowseManager", "playFile", regFile.toString());
                fileBrowseManager.isOperating = true;
                int pageSize = fileBrowseManager.pageSize;
                PathData pathData = null;
                if (sdCardBean.type == regFile.storageType) {
                    ArrayList<Integer> clusterPath = new ArrayList<>();
                    clusterPath.add(regFile.cluster);
                    // The path holds only the file's own cluster, at offset 1.
                    pathData = new PathData(regFile.isDir ? 1 : 0, (short) 1, pageSize, sdCardBean.index, clusterPath);
                }
                fileBrowseManager.requestPathData(pathData, sdCardBean);
                code = 0;
            }
        }
        if (code != 0) {
            CommonUtil.callbackErrorEvent(tag, "playMusic", callback, device, new BaseError(code));
            operationCallback = null;
        }
    }

    /**
     * Follows the same one-task rule as create and read, but reports errors through the handler as
     * onError followed by onFinish.
     */
    @Override
    public void deleteFile(DeleteFileParam deleteFileParam, ReplyHandler handler) { //删除文件接口
        int code;
        if (task != null && task.isRun()) {
            code = 12305;
            if (handler != null) {
                handler.onError(code, null);
                handler.onFinish();
            }
            return;
        }
        task = new DeleteFileTask(rcspOp, deleteFileParam, handler, null);
        code = task.start();
        if (code != 0) {
            if (handler != null) {
                handler.onError(code, null);
                handler.onFinish();
            }
        }
    }

}
