/*
 * Builds external-flash I/O control commands for a charging case, sends them through the shared
 * RCSP operator and turns their replies into resource descriptions. Each query pairs its command
 * with an anonymous parser that pulls the typed response out of the finished command. For the dial
 * queries, the path the device reports goes to findResourceByPath. That method takes the first
 * online storage of type 3, scans the folder the file operator has cached for it, and looks up a
 * CRC in the case info stored for the device's address. caseInfoMap comes from the caller and is
 * only read here, so CRCs reflect whatever the caller last stored.
 */
package com.jieli.bluetooth.impl.rcsp.charging_case;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.charging_case.ChargingCaseInfo;
import com.jieli.bluetooth.bean.command.external_flash.ExternalFlashIOCtrlCmd;
import com.jieli.bluetooth.bean.response.flash.ExternalFlashIOCtrlResponse;
import com.jieli.bluetooth.bean.response.flash.FlashFileResponse;
import com.jieli.bluetooth.bean.response.flash.GetFlashFileInfoResponse;
import com.jieli.bluetooth.bean.settings.v0.ResourceInfo;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.impl.rcsp.file.FileOpImpl;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanFlashOpCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.BooleanRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.CustomFlashOpCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.IResponseParser;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.bean.File;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends the charging case's external flash commands and resolves the resources they refer to.
 */
class ChargingCaseCmdHelper {
    public final String tag = getClass().getSimpleName();
    public final RcspOpImpl rcspOp;
    public final FileOpImpl fileOp;
    /**
     * Keyed by Bluetooth address string; getCaseInfo reads it and nothing in this class writes to
     * it.
     */
    public final Map<String, ChargingCaseInfo> caseInfoMap;

    public ChargingCaseCmdHelper(RcspOpImpl rcspOp, FileOpImpl fileOp, Map<String, ChargingCaseInfo> caseInfoMap) {
        this.rcspOp = rcspOp;
        this.fileOp = fileOp;
        this.caseInfoMap = caseInfoMap;
    }

    /**
     * Returns null when there is no online flash, no cached folder for it, a null path, or no
     * cached file whose path matches ignoring case. Only files already listed in the current
     * folder can be found, so a file in another folder or not yet browsed gives null. The CRC is 0
     * when the case info lists no matching screensaver or wallpaper.
     */
    public ResourceInfo findResourceByPath(BluetoothDevice device, String filePath) {
        SDCardBean sdCardBean = getOnlineFlash(device);
        if (sdCardBean != null) {
            Folder folder = fileOp.getCurrentFolder(sdCardBean);
            if (folder != null) {
                File file = null;
                if (filePath != null) {
                    for (File f : folder.files) {
                        if (filePath.equalsIgnoreCase(f.getPath())) {
                            file = f;
                            break;
                        }
                    }
                }
                if (file != null) {
                    return new ResourceInfo(sdCardBean.index, file.cluster, getResourceCrc(device, file), file.getPath());
                }
            }
        }
        return null;
    }

    /**
     * Returns the first storage entry that is both type 3 and online, in the order the file
     * operator reports them. The device argument is only checked for null and is not matched
     * against the storage's own device.
     */
    public SDCardBean getOnlineFlash(BluetoothDevice device) {
        if (device == null) return null;
        List<SDCardBean> storageList = fileOp.getOnlineStorage();
        if (storageList != null) {
            for (SDCardBean bean : storageList) {
                if (bean.type == 3 && bean.online) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * The key is the device's address, so info must be stored under exactly that string; a null
     * device gives null.
     */
    public final ChargingCaseInfo getCaseInfo(BluetoothDevice device) {
        if (device == null) return null;
        return caseInfoMap.get(device.getAddress());
    }

    /**
     * Screensavers are searched before wallpapers, so if both lists hold the same path (ignoring
     * case), the screensaver's CRC wins. 0 also means not found, a null file or no case info.
     */
    public final short getResourceCrc(BluetoothDevice device, File file) {
        ChargingCaseInfo caseInfo = getCaseInfo(device);
        if (caseInfo == null || file == null) return 0;
        // Copied into a new list so that adding the wallpapers does not grow the case info's own
        // screensaver list.
        List<ResourceInfo> list = new ArrayList<>(caseInfo.getScreenSavers());
        list.addAll(caseInfo.getWallpapers());
        for (ResourceInfo res : list) {
            if (file.getPath().equalsIgnoreCase(res.getFilePath())) {
                return res.getCrc();
            }
        }
        return 0;
    }

    /**
     * Returns the part after the last slash: "/dial/bg.jpg" gives "bg.jpg". A path without a
     * slash, or one ending in a slash such as "dial/", comes back unchanged.
     */
    public final String getFileName(String filePath) {
        if (filePath == null) return null;
        int index = filePath.lastIndexOf("/");
        if (index != -1 && index + 1 != filePath.length()) {
            filePath = filePath.substring(index + 1);
        }
        return filePath;
    }

    /**
     * Asynchronous: CustomFlashOpCallback uses the parser to extract the file info and passes it
     * to callback. The parser yields null when the reply is of another response type.
     */
    public void getFileInfo(BluetoothDevice device, String pathName, OnRcspActionCallback<GetFlashFileInfoResponse> callback) {
        ExternalFlashIOCtrlCmd cmd = ExternalFlashIOCtrlCmd.buildGetFileInfoCmd(pathName);
        IResponseParser<GetFlashFileInfoResponse> parser = new IResponseParser<GetFlashFileInfoResponse>() {
            @Override
            public GetFlashFileInfoResponse obtainResult(BluetoothDevice device, CommandBase cmd) {
                if (cmd instanceof ExternalFlashIOCtrlCmd) {
                    ExternalFlashIOCtrlResponse response = ((ExternalFlashIOCtrlCmd) cmd).getResponse();
                    if (response instanceof GetFlashFileInfoResponse) {
                        GetFlashFileInfoResponse result = (GetFlashFileInfoResponse) response;
                        JL_Log.d(tag, "getFileInfo", "onSuccess --> " + result);
                        return result;
                    }
                }
                return null;
            }

            @Override
            public int hasResult(BluetoothDevice device, CommandBase cmd) {
                return 0;
            }
        };
        rcspOp.sendRcspCommand(device, cmd, new CustomFlashOpCallback(tag, "getFileInfo", callback, parser));
    }

    /**
     * resource is dereferenced at once, so it must not be null. The device answers with a file
     * path, which is matched against the cached folder listing; the callback receives null if that
     * path is not in the listing.
     */
    public void getDialBgInfo(BluetoothDevice device, ResourceInfo resource, OnRcspActionCallback<ResourceInfo> callback) {
        ExternalFlashIOCtrlCmd cmd = ExternalFlashIOCtrlCmd.buildGetDialBgInfoCmd(resource.getFilePath());
        IResponseParser<ResourceInfo> parser = new IResponseParser<ResourceInfo>() {
            @Override
            public ResourceInfo obtainResult(BluetoothDevice device, CommandBase cmd) {
                if (cmd instanceof ExternalFlashIOCtrlCmd) {
                    ExternalFlashIOCtrlResponse response = ((ExternalFlashIOCtrlCmd) cmd).getResponse();
                    if (response instanceof FlashFileResponse) {
                        FlashFileResponse result = (FlashFileResponse) response;
                        String filePath = result.getFilePath();
                        JL_Log.d(tag, "getDialBgInfo", "onSuccess --> " + filePath);
                        // Runs inside the parser and works only from the cached listing and case
                        // info, so no further command is sent.
                        return findResourceByPath(device, filePath);
                    }
                }
                return null;
            }

            @Override
            public int hasResult(BluetoothDevice device, CommandBase cmd) {
                return 0;
            }
        };
        rcspOp.sendRcspCommand(device, cmd, new CustomFlashOpCallback(tag, "getDialBgInfo", callback, parser));
    }

    /**
     * Same flow as getDialBgInfo, but the command carries no path: the device names the dial in
     * use, and that name is resolved from the cached listing.
     */
    public void getUsingDial(BluetoothDevice device, OnRcspActionCallback<ResourceInfo> callback) {
        ExternalFlashIOCtrlCmd cmd = ExternalFlashIOCtrlCmd.buildGetUsingDialInfoCmd();
        IResponseParser<ResourceInfo> parser = new IResponseParser<ResourceInfo>() {
            @Override
            public ResourceInfo obtainResult(BluetoothDevice device, CommandBase cmd) {
                if (cmd instanceof ExternalFlashIOCtrlCmd) {
                    ExternalFlashIOCtrlResponse response = ((ExternalFlashIOCtrlCmd) cmd).getResponse();
                    if (response instanceof FlashFileResponse) {
                        FlashFileResponse result = (FlashFileResponse) response;
                        String filePath = result.getFilePath();
                        JL_Log.d(tag, "getUsingDial", "onSuccess --> " + filePath);
                        return findResourceByPath(device, filePath);
                    }
                }
                return null;
            }

            @Override
            public int hasResult(BluetoothDevice device, CommandBase cmd) {
                return 0;
            }
        };
        rcspOp.sendRcspCommand(device, cmd, new CustomFlashOpCallback(tag, "getUsingDial", callback, parser));
    }

    /**
     * Starts deleting the file at path; BooleanFlashOpCallback reports the outcome to callback as
     * a Boolean.
     */
    public void startDeleteFile(BluetoothDevice device, String path, OnRcspActionCallback<Boolean> callback) {
        ExternalFlashIOCtrlCmd cmd = ExternalFlashIOCtrlCmd.buildDeleteFileStartCmd(path);
        rcspOp.sendRcspCommand(device, cmd, new BooleanFlashOpCallback(tag, "startDeleteFile", callback));
    }

    /**
     * The stop command is paired with BooleanRcspActionCallback rather than the flash-op callback
     * used for the start command.
     */
    public void stopDeleteFile(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        ExternalFlashIOCtrlCmd cmd = ExternalFlashIOCtrlCmd.buildDeleteFileStopCmd();
        rcspOp.sendRcspCommand(device, cmd, new BooleanRcspActionCallback(tag, "stopDeleteFile", callback));
    }
}
