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

// Deferred call; a selects which target method runs.
public final class DeferredCall implements Runnable {
    public final int a;
    public final Object b;
    public final Object d;
    public final Object e;
    public final Object c;
    public final Object f;

    /**
     * first to fourth land in c, d, e and f in order; kinds 0, 1 and any value above 3 come only
     * from here.
     */
    public DeferredCall(Object target, Object first, Object second, Object third, Object fourth, int kind) {
        this.a = kind;
        this.b = target;
        this.c = first;
        this.d = second;
        this.e = third;
        this.f = fourth;
    }

    /**
     * Kind 2 stores realm in c, then account in e and args in f; run passes them back in that
     * order after the WebView.
     */
    public DeferredCall(WebViewClientProxyApi.WebViewClientImpl webViewClientImpl, WebView webView, String realm, String account, String args) {
        this.a = 2;
        this.b = webViewClientImpl;
        this.d = webView;
        this.c = realm;
        this.e = account;
        this.f = args;
    }

    /**
     * Kind 3 stores host in c and the handler in e; run passes the handler before the host.
     */
    public DeferredCall(WebViewClientProxyApi.WebViewClientImpl webViewClientImpl, WebView webView, HttpAuthHandler httpAuthHandler, String host, String realm) {
        this.a = 3;
        this.b = webViewClientImpl;
        this.d = webView;
        this.e = httpAuthHandler;
        this.c = host;
        this.f = realm;
    }

    @Override
    public final void run() {
        // Fields are cast only here, so a mismatched argument fails when run, not when built. Any
        // kind outside 0 to 3 takes the OpusManager branch.
        switch (this.a) {
            case 0:
                WorkerUpdater.a((WorkManagerImpl) this.b, (String) this.c, (OperationImpl) this.d, (Function0) this.e, (WorkRequest) this.f);
                return;
            case 1:
                ((RcspDataHandler) this.b).a((RcspCommandCallback) this.c, (SendDataInfo) this.d, (BaseError) this.e, (CommandCallback) this.f);
                return;
            case 2:
                WebViewClientProxyApi.WebViewClientImpl.v((WebViewClientProxyApi.WebViewClientImpl) this.b, (WebView) this.d,
                        (String) this.c, (String) this.e, (String) this.f);
                return;
            case 3:
                WebViewClientProxyApi.WebViewClientImpl.l((WebViewClientProxyApi.WebViewClientImpl) this.b, (WebView) this.d,
                        (HttpAuthHandler) this.e, (String) this.c, (String) this.f);
                return;
            default:
                OpusManager.c((OpusManager) this.b, (String) this.c, (String) this.d, (OggConfigure) this.e, (OnStateCallback) this.f);
                return;
        }
    }
}
