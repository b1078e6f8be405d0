/*
 * Drives an OnlineTTS synthesis session for a Flutter caller. start configures one reused engine
 * with voice, encoding, speed, pitch and volume, clears the frame buffer, registers
 * TtsChannelCallbacks and begins an async run whose user data is the channel and tag pair, so
 * callbacks know where to reply. The static accessors let those callbacks read this object's
 * processor and decode flag. stop ends and drops the engine, so the next start builds a new one.
 */
package com.example.spark_chain.tts;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.iflytek.sparkchain.core.tts.OnlineTTS;
import com.iflytek.sparkchain.core.tts.TTSCallbacks;

import io.flutter.plugin.common.MethodChannel;

public class TTS {

    OnlineTTS mOnlineTTS;
    private String TAG = TTS.class.getName();
    Handler mHandler = new Handler(Looper.getMainLooper());
    String mAue = "raw";
    private int decode = 1;
    private final AudioDataProcessor audioProcessor = new AudioDataProcessor();
    TTSCallbacks mTTSCallback = new TtsChannelCallbacks(this);

    // Only reads the tag; nothing is logged.
    public static void readTag(TTS tts) {
        String tag = tts.TAG;
    }

    public static AudioDataProcessor getAudioProcessor(TTS tts) {
        return tts.audioProcessor;
    }

    public static int getDecode(TTS tts) {
        return tts.decode;
    }

    public int start(
            MethodChannel methodChannel,
            String vcn,String aue,
            int pitch, int speed, int volume,
            String text, String tag,
            int decodeState)
    {
        if (mOnlineTTS == null) {
            mOnlineTTS = new OnlineTTS(vcn);
        }
        mOnlineTTS.vcn(vcn);
        mOnlineTTS.aue(aue);
        mOnlineTTS.speed(speed);
        mOnlineTTS.pitch(pitch);
        mOnlineTTS.volume(volume);
        mOnlineTTS.bgs(0);
        if(aue.equals("lame")){
            mOnlineTTS.sfl(1);
        }

        this.mAue = aue;
        this.decode = decodeState;
        //重置残留数据
        audioProcessor.reset();

        mOnlineTTS.registerCallbacks(mTTSCallback);
        // Returns the code aRun gives for starting the request.
        return mOnlineTTS.aRun(text, new Pair<MethodChannel, String>(methodChannel, tag));
    }

    public void stop() {
        if (mOnlineTTS != null) {
            mOnlineTTS.stop();
            mOnlineTTS = null;
        }
    }
}
