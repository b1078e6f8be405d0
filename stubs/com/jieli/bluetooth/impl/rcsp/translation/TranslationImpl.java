/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.bean.translation.TranslationResult;
import com.jieli.bluetooth.impl.Earbud;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback;
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi;
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;

/**
 * The SDK's translation operation over the RCSP link. A mode is entered on the
 * connected earbud only from mode 0 (exit first); while in a mode the earbud's recorded audio goes
 * to the TranslationCallbacks and to the AI-translation api (source 1: the earbud's microphone),
 * and the api's results are played by the earbud. Events come on the main looper.
 */
public class TranslationImpl {
    public static final int SOURCE_EARBUD_MIC = 1;
    private static final TranslationMode NONE = new TranslationMode(0, 0, 1, 16000);
    private final JL_BluetoothManager link;
    private final IAITranslationApi api;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final CbBasicHelper<TranslationCallback> callbacks = new CbBasicHelper<>(main);
    private volatile TranslationMode mode = NONE;
    private volatile boolean init;
    private BluetoothDevice device;

    private final AITranslationCallback aiCallback = new AITranslationCallback() {
        @Override
        public void onTranslateResult(TranslationResult result) {
            AudioData audio = result.getTranslationTTSData();
            Earbud earbud = link.connectedEarbud(device);
            if (earbud != null) {
                earbud.play(audio.getAudioData().length + " bytes of translation (type " + audio.getType()
                        + ", source " + audio.getSource() + ")");
            }
        }

        @Override
        public void onTranslateError(long id, int code, String message) {
            error(device, code, message);
        }
    };

    public TranslationImpl(JL_BluetoothManager rcspOp, IAITranslationApi api, OnRcspActionCallback<Boolean> callback) {
        this.link = rcspOp;
        this.api = api;
        main.post(() -> {
            device = link.getConnectedDevice();
            if (device == null) {
                callback.onError(null, new BaseError(BaseError.ERR_NOT_CONNECTED, "no device connected"));
                return;
            }
            init = true;
            callback.onSuccess(device, true);
        });
    }

    public boolean isInit() {
        return init;
    }

    public TranslationMode getTranslationMode() {
        return mode;
    }

    public void enterMode(TranslationMode newMode, TranslationCallback callback) {
        callbacks.addCallback(callback);
        main.post(() -> {
            Earbud earbud = link.connectedEarbud(link.getConnectedDevice());
            if (earbud == null) {
                error(null, BaseError.ERR_NOT_CONNECTED, "no device connected");
                return;
            }
            if (mode.getMode() != 0) {
                error(earbud.device, BaseError.ERR_STATE, "exit translation mode " + mode.getMode() + " first");
                return;
            }
            device = earbud.device;
            mode = newMode;
            api.onStartTranslation(newMode, aiCallback);
            callbacks.postCbEvent(c -> c.onModeChange(earbud.device, newMode));
            earbud.startRecording(main, SOURCE_EARBUD_MIC, newMode.getAudioType(), audio -> {
                callbacks.postCbEvent(c -> c.onReceiveAudioData(earbud.device, audio));
                api.onReceiveAudio(audio);
            });
        });
    }

    public void exitMode(OnRcspActionCallback<Boolean> callback) {
        main.post(() -> {
            if (mode.getMode() != 0) {
                Earbud earbud = link.earbud(device);
                if (earbud != null) earbud.stopRecording();
                api.onStopTranslation();
                mode = NONE;
                callbacks.postCbEvent(c -> c.onModeChange(device, NONE));
            }
            callback.onSuccess(device, true);
        });
    }

    private void error(BluetoothDevice device, int code, String message) {
        callbacks.postCbEvent(c -> c.onError(device, code, message));
    }
}
