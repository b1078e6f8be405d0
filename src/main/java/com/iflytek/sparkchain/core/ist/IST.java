/*
 * Wraps a native engine whose id is kept in sid: the constructor creates the engine, and every
 * setter and task call passes that id to a native method. Each of createTask, queryTask, upload
 * and mpUpload takes a fresh tag from usrTagId and files the caller's context object under it in
 * contextMap before calling native code. The native side reports back through istResultCallback,
 * istProcessCallback and istErrorCallback with that tag, and those methods hand the matching
 * context to the registered ISTCallbacks. A tag's entry is removed on error and on results not
 * keyed initUpload or uploadChunk. Finalization destroys the engine through a delayed task.
 */
package com.iflytek.sparkchain.core.ist;

import com.iflytek.sparkchain.core.AiHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IST {

    /**
     * Engine id returned by the native create call; it is 0 only until the constructor assigns it,
     * and every native call on this instance passes it.
     */
    protected int sid = 0;

    private static final String TAG = "IST";

    /**
     * Listener set by registerCallbacks; while it is null, callbacks deliver nothing, though the
     * error and result paths still remove the stored context.
     */
    private ISTCallbacks cbs;

    //用户tag
    private AtomicInteger usrTagId = new AtomicInteger(0);

    //上下文
    private Map<Integer, Object> contextMap = Collections.synchronizedMap(new HashMap<>());

    //ist错误信息封装类
    public class ISTError
    {
        /**
         * Plain holder filled through setters; because ISTError is a non-static inner class, a new
         * instance needs an enclosing IST, as in ist.new ISTError().
         */
        private String sid;
        private String key;
        private int code;
        private String errMsg;

        public int getCode()
        {
            return this.code;
        }

        public String getSid()
        {
            return this.sid;
        }

        public String getKey()
        {
            return this.key;
        }

        public String getErrMsg()
        {
            return this.errMsg;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public void setSid(String sid)
        {
            this.sid = sid;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public void setErrMsg(String errMsg)
        {
            this.errMsg = errMsg;
        }
    }

    //ist执行结果封装类
    public class ISTResult
    {
        /**
         * Same non-static inner form as ISTError; its key decides in istResultCallback whether the
         * tag's context is kept for further callbacks.
         */
        private String sid;
        private String key;
        private int code;
        private String rawResult;

        private String taskType;
        private String result;
        private String taskId;
        private String taskStatus;
        private String url;

        public int getCode()
        {
            return this.code;
        }

        public String getSid()
        {
            return this.sid;
        }

        public String getKey()
        {
            return this.key;
        }

        public String getRawResult()
        {
            return this.rawResult;
        }

        public String getTaskType()
        {
            return this.taskType;
        }

        public String getResult()
        {
            return this.result;
        }

        public String getTaskId()
        {
            return this.taskId;
        }

        public String getTaskStatus()
        {
            return this.taskStatus;
        }

        public String getUrl()
        {
            return this.url;
        }

        public void setCode(int code)
        {
            this.code = code;
        }

        public void setSid(String sid)
        {
            this.sid = sid;
        }

        public void setKey(String key)
        {
            this.key = key;
        }

        public void setRawResult(String rawResult)
        {
            this.rawResult = rawResult;
        }

        public void setTaskType(String taskType)
        {
            this.taskType = taskType;
        }

        public void setResult(String result)
        {
            this.result = result;
        }

        public void setTaskId(String taskId)
        {
            this.taskId = taskId;
        }

        public void setTaskStatus(String taskStatus)
        {
            this.taskStatus = taskStatus;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }

    //消息回调
    public void istErrorCallback(ISTError error, int usrTag) {
        // With no listener the error is dropped, but the context is still removed so the tag's
        // entry does not stay in the map.
        if (null == cbs) {
            contextMap.remove(usrTag);
            return;
        }

        // The context is read before removal so the listener receives the object passed to the
        // task call; an error always ends the tag's life.
        cbs.onError(error, contextMap.get(usrTag));
        contextMap.remove(usrTag);
    }

    //进度回调
    public void istProcessCallback(String txt, int usrTag) {
        // Progress never removes the context, since further callbacks for the same tag can still
        // follow.
        if (null == cbs) {
            return;
        }
        cbs.onProcess(txt, contextMap.get(usrTag));
    }

    //结果回调
    public void istResultCallback(ISTResult result, int usrTag) {
        // The result and its key must be non-null, because the key is compared after dispatch. For
        // example, a result keyed uploadChunk leaves the entry for the next callback on that tag,
        // while any other key removes it after the listener has run.
        if (null != cbs) {
            cbs.onResult(result, contextMap.get(usrTag));
        }
        //符合特定key，说明会继续回调
        if (!result.getKey().equals("initUpload") && !result.getKey().equals("uploadChunk")) {
            //不符合key，说明不是中间结果，可以删除了
            contextMap.remove(usrTag);
        }
    }

    //设置参数
    public void setParams(String key, int value)
    {
        // The three setParams overloads differ only in value type and each picks the matching
        // native setter for this engine.
        setISTParamsInt(sid, key, value);
    }

    public void setParams(String key, String value)
    {
        setISTParamsStr(sid, key, value);
    }

    public void setParams(String key, boolean value)
    {
        setISTParamsBool(sid, key, value);
    }

    /**
     * 新建IST实例。
     */
    public IST() {
        /** 创建引擎 */
        sid = create();
    }

    /**
     * native层设置参数
     *
     * @param sid
     *          创建服务时返回的服务ID。
     * @param key
     *          参数key
     * @param value
     *          参数value
     */
    private native void setISTParamsInt(int sid, String key, int value);

    /**
     * Like setISTParamsInt, each native setter takes the engine id first; the public methods below
     * forward their argument together with the current sid.
     */
    private native void setISTParamsStr(int sid, String key, String value);

    private native void setISTParamsBool(int sid, String key, boolean value);

    private native void setISTDhw(int sid, String enable);

    private native void setISTPd(int sid, String domain);

    //**************************************************************************************************

    /**
     * native层设置参数
     *
     * @param sid
     *          创建服务时返回的服务ID。
     */
    private native void setISTDomain(int sid, String domain);

    private native void setISTRequestId(int sid, String reqId);

    private native void setISTAccent(int sid, String accent);

    private native void setISTDuration(int sid, int duration);

    private native void setISTOutputType(int sid, int needTime);

    private native void setISTLanguage(int sid, String language);

    private native void setISTEnableSubtitle(int sid, int enableSubtitle);

    private native void setISTLanguageType(int sid, int languageType);

    private native void setISTCallbackUrl(int sid, String remoteUrl);

    private native void setISTPostprocON(int sid, int isOn);

    private native void setISTColloqproc(int sid, boolean isOn);

    private native void setISTVsppOn(int sid, int isOn);

    private native void setISTVto(int sid, int vto);

    //语者个数
    private native void setISTSpeakerNum(int sid, int spkNum);

    //平滑分析开关
    private native void setISTSmoothproc(int sid, boolean isOn);

    /**
     * 创建新引擎
     * 在该类被实例化的时候已调用
     *
     * @return sid
     *          引擎ID
     */
    public int create() {
        // Returns a new native engine id without storing it; the constructor assigns the result to
        // sid, and calling create() again leaves sid unchanged.
        return istCreate();
    }
    private native int istCreate();

    public void dhw(String enable)
    {
        setISTDhw(sid, enable);
    }

    public void pd(String domain)
    {
        setISTPd(sid, domain);
    }

    public void domain(String domain)
    {
        setISTDomain(sid, domain);
    }

    public void requestId(String reqId)
    {
        setISTRequestId(sid ,reqId);
    }

    public void accent(String accent)
    {
        setISTAccent(sid ,accent);
    }

    public void outputType(int needTime)
    {
        setISTOutputType(sid ,needTime);
    }

    public void duration(int duration)
    {
        setISTDuration(sid ,duration);
    }

    public void language(String language)
    {
        setISTLanguage(sid, language);
    }

    public void enableSubtitle(int enableSubtitle)
    {
        setISTEnableSubtitle(sid ,enableSubtitle);
    }

    public void languageType(int languageType)
    {
        setISTLanguageType(sid, languageType);
    }

    public void callbackUrl(String remoteUrl)
    {
        setISTCallbackUrl(sid, remoteUrl);
    }

    public void postprocON(int isOn)
    {
        setISTPostprocON(sid, isOn);
    }

    public void colloqproc(boolean isOn)
    {
        setISTColloqproc(sid, isOn);
    }

    public void vsppOn(int isOn)
    {
        setISTVsppOn(sid, isOn);
    }

    public void vto(int vto)
    {
        setISTVto(sid, vto);
    }

    public void speakerNum(int spkNum)
    {
        setISTSpeakerNum(sid, spkNum);
    }

    public void smoothproc(boolean isOn)
    {
        setISTSmoothproc(sid, isOn);
    }

    //**************************************************************************************************
    /**
     * 注册回调函数
     *
     * @param cbs
     *          异步监听回调接口
     */
    public void registerCallbacks(ISTCallbacks cbs) {
        // Replaces any earlier listener; because cbs is read when a callback arrives, callbacks
        // still pending go to whichever listener is set at that moment.
        this.cbs = cbs;
    }

    //创建任务，context按usrTag保存，在回调中取回
    private native int istCreateTask(int sid, String taskType, String rawResult, String url, String parms , int usrTag);
    /**
     * Each call takes the next tag and stores the context before calling native code, so a
     * callback for that tag, even one fired during the call, finds it. A null context is stored as
     * well and handed back as null.
     */
    public int createTask(String taskType, String rawResult, String url, String parms, Object context) {
        // incrementAndGet yields 1 for the first task, then 2, and so on, and wraps to
        // Integer.MIN_VALUE after Integer.MAX_VALUE.
        int tag = usrTagId.incrementAndGet();
        contextMap.put(tag, context);
        return istCreateTask(sid, taskType, rawResult, url, parms, tag);
    }

    //查询任务
    private native int istQueryTask(int sid, String taskId, int usrTag);
    /**
     * Same tagging as createTask; the tag's context lives until an error or a result whose key is
     * neither initUpload nor uploadChunk.
     */
    public int queryTask(String taskId, Object context)
    {
        int tag = usrTagId.incrementAndGet();
        contextMap.put(tag, context);
        return istQueryTask(sid, taskId, tag);
    }

    //上传数据
    private native int istUpload(int sid, String src, String name, int usrTag);
    public int upload(String src, String name, Object context)
    {
        int tag = usrTagId.incrementAndGet();
        contextMap.put(tag, context);
        return istUpload(sid, src, name, tag);
    }

    //分块上传数据
    private native int istMpUpload(int sid, String src, String taskId, int chunkNum, int usrTag);
    /**
     * If results for this tag arrive keyed initUpload or uploadChunk, the context stays in the
     * map, so later callbacks for the same tag still receive it.
     */
    public int mpUpload(String src, String taskId, int chunkNum, Object context)
    {
        int tag = usrTagId.incrementAndGet();
        contextMap.put(tag, context);
        return istMpUpload(sid, src, taskId, chunkNum, tag);
    }

    //停止
    private native int istStop(int sid);
    public int stop()
    {
        // Stop takes no tag, so it neither adds nor removes contexts.
        return istStop(sid);
    }

    //销毁IST引擎，资源释放
    private native void istDestroy(int sid);
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // sid is copied to a local so the Runnable holds a fixed id; the native destroy runs on
        // AiHelper's handler 1000 ms later rather than on the thread calling finalize.
        final int thisSid = sid;
        AiHelper.getInst().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                istDestroy(thisSid);
            }
        }, 1000);
    }
}
