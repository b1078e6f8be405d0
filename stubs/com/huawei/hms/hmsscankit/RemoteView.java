/*
 * Stand-in for Huawei ScanKit's camera view (a camera, not served here). Its camera frames are the
 * image files named by the system property scankit.frames (paths joined by the path separator),
 * taken in turn every FRAME_MS while the view is started, resumed and scanning, and decoded with
 * zxing; the codes found go to the result callback on the main thread. switchLight toggles the light.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import java.io.File;

public class RemoteView extends FrameLayout {
    static final long FRAME_MS = 300;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private OnResultCallback callback;
    private boolean started, resumed, paused, destroyed, light;
    private int next;

    RemoteView(Context context) {
        super(context);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
        started = true;
        schedule();
    }

    public void onResume() {
        resumed = true;
        schedule();
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        destroyed = true;
        main.removeCallbacks(frame);
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
        schedule();
    }

    /**
     * Only flips and returns a flag; ScanKit turns the camera flashlight on or off here, and this
     * stub has no light to change.
     */
    public boolean switchLight() {
        light = !light;
        return light;
    }

    private boolean scanning() {
        return started && resumed && !paused && !destroyed;
    }

    private void schedule() {
        main.removeCallbacks(frame);
        if (scanning()) {
            main.postDelayed(frame, FRAME_MS);
        }
    }

    private void frame() {
        String[] frames = System.getProperty("scankit.frames", "").split(File.pathSeparator);
        Bitmap bitmap = BitmapFactory.decodeFile(frames[next++ % frames.length]);
        if (bitmap != null && callback != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w, h, pixels)))).getText();
                callback.onResult(new HmsScan[] {new HmsScan(text)});
            } catch (ReaderException e) {
                // no code in this frame
            }
        }
        schedule();
    }

    public static class Builder {
        private Activity context;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /**
         * The box is ignored, so codes anywhere in a frame are read; ScanKit scans only inside it.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setContinuouslyScan(boolean continuously) {
            return this;
        }

        /**
         * Ignored: zxing's MultiFormatReader tries every format it knows, not only the ones
         * ScanKit would be limited to.
         */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context);
        }
    }
}
