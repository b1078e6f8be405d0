/*
 * Runs as a Callable over the entries in paths, which must be set before call. Each readable image
 * becomes a pixel array that zxing's MultiFormatReader decodes.
 */
package com.bririlor.scanner2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Decodes the code in each image file of paths with zxing and answers the texts found, in
 * order; a file that can't be read or holds no code adds nothing.
 */
public class ImageCodeDecoder implements Callable<List<String>> {
    public List<?> paths;
    public Activity activity;

    @Override
    public List<String> call() {
        List<String> texts = new ArrayList<>();
        for (Object path : paths) {
            // Each entry's toString is used as the path; a file that BitmapFactory can't decode
            // returns null and is skipped.
            Bitmap bitmap = BitmapFactory.decodeFile(String.valueOf(path));
            if (bitmap == null) {
                continue;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The whole image is copied as ARGB ints, w*h of them, before decoding.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                // A new reader is made for each image, and decode yields one result, so each image
                // adds at most one text.
                texts.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(w, h, pixels)))).getText());
            } catch (ReaderException e) {
                // no code in this image
            }
        }
        return texts;
    }
}
