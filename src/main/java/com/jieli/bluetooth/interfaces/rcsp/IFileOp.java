package com.jieli.bluetooth.interfaces.rcsp;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.IntRange;

import com.jieli.bluetooth.bean.file.BrowseResult;
import com.jieli.bluetooth.bean.file.op.CreateFileParam;
import com.jieli.bluetooth.bean.file.op.DeleteFileParam;
import com.jieli.bluetooth.bean.file.op.ReadFileParam;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnFlowStateCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnTaskStateListener;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.RegFile;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.List;

import reply.ReplyHandler;

/**
 * File operations on a device's storage. getOnlineStorage, getCurrentFolder and the two status
 * checks return directly; every other call reports through its callback or handler. listFiles
 * takes a count of 1 to 30, so longer listings need several calls with different startSect values.
 * Cancelling a big file transfer goes by device, not by the create or read parameters.
 * isFileTransferring and isFileOperating are separate checks of the same device.
 */
public interface IFileOp {

    /**
     * 获取在线存储列表
     *
     * @return List<SDCardBean> 在线存储列表
     */
    List<SDCardBean> getOnlineStorage();

    /**
     * 获取设备当前目录
     *
     * @param storage 存储设备
     * @return Folder
     */
    Folder getCurrentFolder(SDCardBean storage);

    /**
     * 查询设备当前目录下的文件
     *
     * @param device    设备
     * @param folder    待查询目录
     * @param startSect 查询文件起始簇
     * @param count     待查询文件个数
     * @param callback  查询文件回调
     */
    void listFiles(BluetoothDevice device, Folder folder, int startSect,
                   @IntRange(from = 1L, to = 30L) int count,
                   OnFlowStateCallback<BrowseResult> callback);

    /**
     * 格式化存储类型
     *
     * @param storage  存储设备
     * @param callback 结果回调
     */
    void formatStorage(SDCardBean storage, OnFlowStateCallback<Integer> callback);

    /**
     * 删除文件
     *
     * @param param   删除文件参数
     * @param handler 回复接口
     */
    void deleteFile(DeleteFileParam param, ReplyHandler handler);

    /**
     * 播放音乐
     *
     * @param device   设备
     * @param file     音乐文件
     * @param callback 结果回调
     */
    void playMusic(BluetoothDevice device, RegFile file, OnRcspActionCallback<Boolean> callback);

    /**
     * 创建大文件
     *
     * @param param    参数
     * @param callback 结果回调
     */
    void createBigFile(CreateFileParam param, OnTaskStateListener callback);


    /**
     * 读取大文件
     *
     * @param param    读取文件参数
     * @param callback 结果回调
     */
    void readBigFile(ReadFileParam param, OnTaskStateListener callback);

    /**
     * 取消大文件传输
     *
     * @param device   设备
     * @param reason   原因
     * @param callback 结果回调
     */
    void cancelBigFileTransfer(BluetoothDevice device,
                               int reason,
                               OnRcspActionCallback<Boolean> callback);

    /**
     * 查询设备是否在进行文件传输
     *
     * @param device 设备
     * @return true 在进行文件传输， false 未在进行文件传输
     */
    boolean isFileTransferring(BluetoothDevice device);

    /**
     * 查询设备是否在进行文件相关操作
     *
     * @param device 设备
     * @return true 在进行文件操作, false 未在进行文件操作
     */
    boolean isFileOperating(BluetoothDevice device);
}
