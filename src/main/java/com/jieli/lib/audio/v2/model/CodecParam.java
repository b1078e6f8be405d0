/*
 * Holds audio codec settings and passes them between Android components as a Parcelable: sample
 * rate, bit rate, frame length index, channel count and a 24-bit flag. Their defaults are 16000,
 * 48000, 9, 1 and false. Setters return the same object so calls can be chained. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.jieli.lib.audio.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编解码参数数据
 */

public class CodecParam  implements Parcelable {

    private long sampleRate = 16000; //采样率
    private long bitRate = 48000; //编码比特率

    /**
     * Nothing here checks this against FRAME_LEN_ARRAY's 14 entries; read as an index into it, the
     * default 9 selects 160 and only 0 to 13 are in range.
     */
    private int frameLenIdx = 9; //编码帧长
    private int channel = 1; //声道数
    private boolean isS24 = false;

    /**
     * 编码帧长数组
     */
    public final static int[] FRAME_LEN_ARRAY = new int[]{32, 40, 48, 60, 64, 80, 96, 120, 128, 160, 240, 320, 400, 480};

    public CodecParam() {
    }

    /**
     * Reads two longs, two ints and one byte; changing this order without changing writeToParcel
     * the same way would shift every later field.
     */
    public CodecParam(Parcel in) {
        this.sampleRate = in.readLong();
        this.bitRate = in.readLong();
        this.frameLenIdx = in.readInt();
        this.channel = in.readInt();
        this.isS24 = in.readByte() != 0;
    }

    public static final Creator<CodecParam> CREATOR = new Creator<CodecParam>() {
        @Override
        public CodecParam createFromParcel(Parcel in) {
            return new CodecParam(in);
        }

        @Override
        public CodecParam[] newArray(int size) {
            return new CodecParam[size];
        }
    };

    public boolean isS24() {
        return isS24;
    }

    public CodecParam setS24(boolean s24) {
        isS24 = s24;
        return this;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public CodecParam setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public long getBitRate() {
        return bitRate;
    }

    public CodecParam setBitRate(long bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public int getFrameLenIdx() {
        return frameLenIdx;
    }

    public CodecParam setFrameLenIdx(int frameLenIdx) {
        this.frameLenIdx = frameLenIdx;
        return this;
    }

    public int getChannel() {
        return channel;
    }

    public CodecParam setChannel(int channel) {
        this.channel = channel;
        return this;
    }


    @Override
    public String toString() {
        return "CodecParam{" +
                "sampleRate=" + sampleRate +
                ", bitRate=" + bitRate +
                ", frameLenIdx=" + frameLenIdx +
                ", channel=" + channel +
                ", isS24=" + isS24 +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.sampleRate);
        parcel.writeLong(this.bitRate);
        parcel.writeInt(this.frameLenIdx);
        parcel.writeInt(this.channel);
        // The boolean travels as one byte, 1 for true and 0 for false; on reading, any non-zero
        // byte counts as true.
        parcel.writeByte((byte) (this.isS24 ? 1 : 0));
    }
}
