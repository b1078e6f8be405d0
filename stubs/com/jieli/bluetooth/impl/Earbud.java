/* Stand-in for the earbuds themselves (a device, not rebuilt), played for the earbuds' SDK stand-in. */
package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.translation.AudioData;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * One pair of earbuds: its name, address, signal and SDK type come from the "earbuds" setting
 * (JL_BluetoothManager); it keeps the state that its RCSP commands read and change. While a translation mode runs it records: audio frames of 40 bytes (one 20 ms
 * frame at 16 kbit/s) every 20 ms, cut from the raw file that the "earbuds.audio" setting names, or a
 * 440 Hz tone of 16-bit PCM at 16 kHz. It plays the audio and takes the firmware the app writes to it.
 */
public class Earbud {
    public static final int FRAME = 40, FRAME_MS = 20;
    static final int[] FREQS = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    public final BluetoothDevice device;
    public final String name, address;
    final int rssi, sdkType;
    public DeviceInfo deviceInfo;
    public EqInfo eq = new EqInfo(0, new byte[10], FREQS);
    public final EqPresetInfo presets = new EqPresetInfo(FREQS, Arrays.asList(eq,
            new EqInfo(1, new byte[] {4, 3, 1, 0, -1, 0, 1, 3, 4, 4}, FREQS),
            new EqInfo(2, new byte[] {-2, 0, 2, 4, 4, 2, 0, -1, -2, -2}, FREQS)));
    public VoiceMode voiceMode = VoiceMode.parse(new byte[] {0, 0, 10, 0, 5, 0, 10, 0, 5});
    public final ADVInfoResponse adv = new ADVInfoResponse();
    public final List<DefaultAlarmBell> bells = Arrays.asList(new DefaultAlarmBell(0, "Chime"), new DefaultAlarmBell(1, "Birds"));
    public boolean advBroadcast;
    public String playingBell;
    public int callStatus, firmwareBytes;
    int connection, advSeq;
    private Runnable recording;
    private Handler recorder;
    private int recorded;

    Earbud(BluetoothDevice device, String name, int rssi, int sdkType) {
        this.device = device;
        this.name = name;
        this.address = device.getAddress();
        this.rssi = rssi;
        this.sdkType = sdkType;
        adv.setDeviceName(name);
        adv.setVid(0x05D6);
        adv.setPid(0x0001);
        adv.setUid(address.hashCode() & 0xFFFF);
        adv.setLeftDeviceQuantity(80);
        adv.setRightDeviceQuantity(75);
        adv.setChargingBinQuantity(60);
        adv.setDeviceCharging(true);
        adv.setWorkModel(1);
    }

    BleScanMessage scanMessage() {
        return new BleScanMessage().setRssi(rssi).setEdrAddr(address).setVid(adv.getVid()).setPid(adv.getPid());
    }

    /** Voice mode as the device reports it: 9 bytes, as VoiceMode.parse reads them. */
    public byte[] voiceModeBytes() {
        VoiceMode v = voiceMode;
        int[] levels = {v.getLeftMax(), v.getLeftCurVal(), v.getRightMax(), v.getRightCurVal()};
        byte[] data = new byte[9];
        data[0] = (byte) v.getMode();
        for (int i = 0; i < 4; i++) {
            data[1 + 2 * i] = (byte) (levels[i] >> 8);
            data[2 + 2 * i] = (byte) levels[i];
        }
        return data;
    }

    /** Records from source, handing each frame to sink on the main looper, until stopRecording. */
    public void startRecording(Handler main, int source, int type, Consumer<AudioData> sink) {
        stopRecording();
        String file = System.getProperty("earbuds.audio");
        byte[] sound;
        try {
            sound = file != null ? Files.readAllBytes(Paths.get(file)) : tone();
        } catch (Exception e) {
            sound = tone();
        }
        byte[] audio = sound.length >= FRAME ? sound : tone();
        recorder = main;
        recording = new Runnable() {
            @Override
            public void run() {
                int at = recorded++ * FRAME % (audio.length - audio.length % FRAME);
                sink.accept(new AudioData(source, type, Arrays.copyOfRange(audio, at, at + FRAME)));
                main.postDelayed(this, FRAME_MS);
            }
        };
        main.postDelayed(recording, FRAME_MS);
    }

    public void stopRecording() {
        if (recording != null) recorder.removeCallbacks(recording);
        recording = null;
    }

    private static byte[] tone() {
        byte[] pcm = new byte[3200]; // 0.1 s: 44 whole periods
        for (int i = 0; i < pcm.length / 2; i++) {
            int sample = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    /** Plays what the app sent (translated speech, a bell): the host shows it. */
    public void play(String what) {
        System.out.println("-- earbuds " + name + " play " + what);
    }
}
