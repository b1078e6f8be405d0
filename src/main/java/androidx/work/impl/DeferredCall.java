/*
 * Packages one pending call, a receiver plus up to four arguments, as a Runnable so it can be
 * queued and executed later. Every field is set once in a constructor and read only by run, which
 * casts each back to the parameter type of the call that kind picks. The general constructor
 * serves kinds 0, 1 and the OpusManager branch. The two WebViewClientImpl constructors fix kind at
 * 2 and 3 and place their arguments so that run restores each call's parameter order.
 */
package androidx.work.impl;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.work.WorkRequest;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.data.SendDataInfo;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.tool.handler.RcspDataHandler;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.jieli.jl_audio_decode.opus.model.OggConfigure;

import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import kotlin.jvm.functions.Function0;

// Deferred call; kind selects which target method runs.
public final class DeferredCall implements Runnable {
    /**
     * Chooses the branch in run: 0 calls WorkerUpdater.a, 1 calls RcspDataHandler.a, 2 calls
     * WebViewClientImpl.v, 3 calls WebViewClientImpl.l, and anything else calls OpusManager.c.
     */
    public final int kind;
    /**
     * In kinds 0, 2, 3 and the default, target is the first argument of a static call; in kind 1
     * it is the receiver of an instance call.
     */
    public final Object target;
    public final Object second;
    public final Object third;
    /**
     * For kinds 0, 1 and the default, run passes first, second, third and fourth in that order;
     * kinds 2 and 3 reorder them as their constructors describe.
     */
    public final Object first;
    public final Object fourth;

    /**
     * first to fourth land in the fields of those names; kinds 0, 1 and any value above 3 come
     * only from here.
     */
    public DeferredCall(Object target, Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Kind 2 stores realm in first, then account in third and args in fourth; run passes them back
     * in that order after the WebView.
     */
    public DeferredCall(WebViewClientProxyApi.WebViewClientImpl webViewClientImpl, WebView webView, String realm, String account, String args) {
        this.kind = 2;
        this.target = webViewClientImpl;
        this.second = webView;
        this.first = realm;
        this.third = account;
        this.fourth = args;
    }

    /**
     * Kind 3 stores host in first and the handler in third; run passes the handler before the
     * host.
     */
    public DeferredCall(WebViewClientProxyApi.WebViewClientImpl webViewClientImpl, WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        this.kind = 3;
        this.target = webViewClientImpl;
        this.second = webView;
        this.third = httpAuthHandler;
        this.first = host;
        this.fourth = realm;
    }

    @Override
    public final void run() {
        // Fields are cast only here, so a mismatched argument fails when run, not when built. Any
        // kind outside 0 to 3 takes the OpusManager branch.
        switch (this.kind) {
            case 0:
                // Example: new DeferredCall(t, p, q, r, s, 0) runs WorkerUpdater.a(t, p, q, r, s),
                // with each value cast to that method's parameter type.
                WorkerUpdater.a((WorkManagerImpl) this.target, (String) this.first, (OperationImpl) this.second, (Function0) this.third, (WorkRequest) this.fourth);
                return;
            case 1:
                ((RcspDataHandler) this.target).a((RcspCommandCallback) this.first, (SendDataInfo) this.second, (BaseError) this.third, (CommandCallback) this.fourth);
                return;
            case 2:
                // The WebView sits in second for both web kinds, so it goes right after the
                // client, and first moves behind it.
                WebViewClientProxyApi.WebViewClientImpl.v((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.second,
                        (String) this.first, (String) this.third, (String) this.fourth);
                return;
            case 3:
                WebViewClientProxyApi.WebViewClientImpl.l((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.second,
                        (HttpAuthHandler) this.third, (String) this.first, (String) this.fourth);
                return;
            default:
                OpusManager.c((OpusManager) this.target, (String) this.first, (String) this.second, (OggConfigure) this.third, (OnStateCallback) this.fourth);
                return;
        }
    }
}
