/*
 * Keeps a list of listeners of type T and delivers each event to all of them, either synchronously
 * or through a Handler. postCbEvent wraps an ICallbackHandler in a CallbackRunnable, which copies
 * the list when it runs and calls onCallback on each entry in insertion order.
 */
package com.jieli.bluetooth.tool.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class CbBasicHelper<T> {
    /**
     * 回调列表
     */
    public final List<T> listeners;
    /**
     * 投递回调的handler
     */
    public final Handler handler;


    public CbBasicHelper() {
        this(new Handler(Looper.getMainLooper()));
    }

    public CbBasicHelper(Handler handler) {
        this.listeners = new ArrayList<>();
        this.handler = handler;
    }

    /**
     * 提交回调事件
     *
     * @param callbackHandler 回调
     */
    public void postCbEvent(ICallbackHandler<T> callbackHandler) {
        postCbEvent(callbackHandler, true);
    }

    public void postCbEvent(ICallbackHandler<T> callbackHandler, boolean post) {
        if (null == callbackHandler) return;

        Runnable callback = new CallbackRunnable<>(listeners, callbackHandler);
        if (post) {
            // The thread check is made against the main looper, not the handler's looper. On the
            // main thread the event finishes before postCbEvent returns; on any other thread it is
            // queued.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                callback.run();
            } else {
                handler.post(callback);
            }
        } else {
            callback.run();
        }
    }

    public boolean addCallback(T cb) {
        if (null == cb) return false;
        boolean isExist = listeners.contains(cb);
        if (!isExist) {
            return listeners.add(cb);
        }
        // A duplicate returns true without adding a second entry, so each listener is called at
        // most once per event.
        return isExist;
    }

    public void release() {
        listeners.clear();
        // Passing null drops every pending callback and message on this handler, including ones
        // posted to it by other code sharing the handler.
        handler.removeCallbacksAndMessages(null);
    }

    public boolean removeCallback(T cb) {
        if (null != cb && !listeners.isEmpty()) {
            return listeners.remove(cb);
        }
        return false;
    }

    /**
     * 回调接口
     */
    public interface ICallbackHandler<T> {

        /**
         * 回调函数
         * @param listener 回调
         */
        void onCallback(T listener);
    }

    // 执行类
    public static class CallbackRunnable<T> implements Runnable {
        // 回调列表
        public final List<T> listeners;

        // 回调
        public final ICallbackHandler<T> callbackHandler;

        public CallbackRunnable(List<T> listeners, ICallbackHandler<T> callbackHandler) {
            this.listeners = listeners;
            this.callbackHandler = callbackHandler;
        }

        @Override
        public void run() {
            if (null != callbackHandler && !listeners.isEmpty()) {
                // Copying first lets a listener add or remove callbacks from inside onCallback
                // without a ConcurrentModificationException; such changes take effect from the
                // next event.
                List<T> snapshot = new ArrayList<>(listeners);
                for (T callback : snapshot) {
                    callbackHandler.onCallback(callback);
                }
            }
        }
    }
}
