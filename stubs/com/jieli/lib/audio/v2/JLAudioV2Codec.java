/* Stand-in for the earbuds' JLA-V2 codec library (native, ships for phones only): only the members the plugin calls. */
package com.jieli.lib.audio.v2;

import com.jieli.lib.audio.v2.callback.OnStreamStateCallback;
import com.jieli.lib.audio.v2.constant.ErrorCode;
import com.jieli.lib.audio.v2.model.CodecParam;

/**
 * The JLA-V2 codec: its decode and encode streams pass 16-bit PCM through unchanged, on the
 * writer's thread; data of an odd length is no PCM and answers ERR_WRONG_DATA.
 */
public class JLAudioV2Codec {
    private OnStreamStateCallback decoder, encoder;

    public void startDecodeStream(CodecParam param, OnStreamStateCallback callback) {
        decoder = start(callback);
    }

    public void startEncodeStream(CodecParam param, OnStreamStateCallback callback) {
        encoder = start(callback);
    }

    private static OnStreamStateCallback start(OnStreamStateCallback callback) {
        if (callback != null) callback.onStart();
        return callback;
    }

    public boolean isDecoding() {
        return decoder != null;
    }

    public boolean isEncoding() {
        return encoder != null;
    }

    public void writeDecodeData(byte[] data) {
        write(decoder, data);
    }

    public void writeEncodeData(byte[] data) {
        write(encoder, data);
    }

    private static void write(OnStreamStateCallback stream, byte[] data) {
        if (stream == null) return;
        if (data.length % 2 != 0) stream.onError(ErrorCode.ERR_WRONG_DATA, ErrorCode.printErrorCode(ErrorCode.ERR_WRONG_DATA));
        else stream.onStreamData(data.clone());
    }

    public void release() {
        for (OnStreamStateCallback stream : new OnStreamStateCallback[] {decoder, encoder}) {
            if (stream != null) stream.onStop("released");
        }
        decoder = null;
        encoder = null;
    }
}
