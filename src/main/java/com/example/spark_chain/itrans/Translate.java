/*
 * Sends text to an ITS engine for translation and reports each outcome back to Flutter. init
 * creates the engine for a TransType and attaches the callbacks. start sets the language pair and
 * submits the text through arun. The caller's MethodChannel and userinfo travel with each request
 * as a Pair, so every callback answers on the channel that made it. Callbacks post a
 * TranslateCallbackTask to the main thread, with kind 0 for results and 1 for errors.
 */
package com.example.spark_chain.itrans;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.its.ITSCallbacks;
import com.iflytek.sparkchain.core.its.TransType;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class Translate {

    ITS its;
    //主线程执行类
    Handler mHandler = new Handler(Looper.getMainLooper());
    boolean isrun;

    // 初始化ITS配置
    public void init(TransType transType) {
        its = new ITS(transType);
        its.registerCallbacks(miTransCallback);
    }

    /*
     * fromlanguage 源语种语言
     * tolanguage   目标语种语言
     * message    传入的文本
     * */
    public int start(MethodChannel channel, String fromlanguage, String tolanguage, String message, String userinfo) {
        // init must run first, because the setters and arun all go through its. The arun return
        // code is passed straight back to the caller.
        its.fromlanguage(fromlanguage);
        its.tolanguage(tolanguage);
        return its.arun(message, new Pair<>(channel, userinfo));
    }

    ITSCallbacks miTransCallback = new ITSCallbacks() {
        @Override
        public void onError(ITS.ITSError error, Object usrContext) {
            int code = error.getCode();
            String errMsg = error.getErrMsg();
            String sid = error.getSid();
            isrun = false;
            // The Pair built in start holds the channel in first and userinfo in second. userinfo
            // is echoed in the map so Flutter can match the reply to its request.
            final Pair pair = (Pair) usrContext;
            final HashMap<String, Object> map = new HashMap<>();
            map.put("code", code);
            map.put("msg", errMsg);
            map.put("sid", sid);
            map.put("userinfo", pair.second);
            map.put("type", "error");
            //在主线程中执行
            mHandler.post(new TranslateCallbackTask(pair, map, 1));

        }

        @Override
        public void onResult(ITS.ITSResult result, Object usrContext) {
            String srcText = result.getTransResult().getSrc();
            String dstText = result.getTransResult().getDst();
            int status = result.getStatus();//获取数据状态
            String from = result.getFrom();//获取src的语种语言
            String to = result.getTo();//获取dst的语种语言
            String sid = result.getSid();//获取sid
            isrun = false;
            final Pair pair = (Pair) usrContext;

            final HashMap<String, Object> map = new HashMap<>();
            map.put("srcText", srcText);
            map.put("dstText", dstText);
            map.put("status", status);
            map.put("from", from);
            map.put("userinfo", pair.second);
            map.put("to", to);
            map.put("sid", sid);
            map.put("type", "result");
            mHandler.post(new TranslateCallbackTask(pair, map, 0)); //在主线程中执行

        }
    };

}
