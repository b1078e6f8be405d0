package com.example.spark_chain.itrans;

import android.util.Pair;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 翻译回调任务类
 * 用于在主线程中处理ITS的回调结果
 * 通过 MethodChannel 将翻译结果或错误信息传递给 Flutter 端
 */
public final class TranslateCallbackTask implements Runnable {

    // 回调类型标识：0=成功结果，其他=错误信息
    public final int kind;

    // 包含 MethodChannel 和用户上下文信息的 Pair 对象
    public final Pair pair;

    // 包含翻译结果或错误信息的 HashMap 数据结构
    public final HashMap map;

    /**
     * 构造函数
     * @param pair 包含 MethodChannel 和用户上下文信息的 Pair 对象
     * @param map 包含翻译结果或错误信息的 HashMap 数据结构
     * @param kind 回调类型标识：0=成功结果，其他=错误信息
     */
    public TranslateCallbackTask(Pair pair, HashMap map, int kind) {
        // All fields are final and set once here; run() only reads them.
        this.kind = kind;
        this.pair = pair;
        this.map = map;
    }

    /**
     * 在主线程中执行的任务逻辑
     * 根据 kind 的值将不同类型的回调数据发送到 Flutter 端
     * - kind = 0: 发送翻译成功结果到 "onTranslateResult"
     * - 其他: 发送错误信息到 "onTranslateError"
     */
    @Override
    public final void run() {
        // Only 0 is a result; 1 and any other value go to onTranslateError. pair.first must be a
        // MethodChannel, or the cast throws ClassCastException on the main thread.
        switch (kind) {
            case 0:
                // 成功翻译结果回调
                ((MethodChannel) pair.first).invokeMethod("onTranslateResult", map);
                break;
            default:
                // 错误信息回调
                ((MethodChannel) pair.first).invokeMethod("onTranslateError", map);
                break;
        }
    }
}
