/*
 * Shadows Bitmap.createBitmap with a Matrix. It first lets the legacy shadow build the bitmap,
 * then fills it by mapping each output pixel's center back through the inverted matrix to a source
 * pixel.
 */
package example;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a device's graphics: Robolectric's legacy Bitmap (the graphics mode that runs on
 * both Arm and x86) keeps no pixels in a bitmap made through a Matrix that turns it. This fills them
 * as a device does, each pixel taken from the source through the inverse matrix, so that a plugin
 * turning an image upright reads the turned pixels.
 */
@Implements(Bitmap.class)
public class RotatedBitmap extends ShadowLegacyBitmap {
    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        Bitmap out = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        Matrix inverse = new Matrix();
        // The legacy result is returned unchanged when nothing turns, the matrix cannot be
        // inverted, or the source holds no pixel image.
        if (out == source || m == null || m.isIdentity() || !m.invert(inverse)
                || ReflectionHelpers.getField(Shadow.extract(source), "bufferedImage") == null) {
            return out;
        }
        // The mapped source rectangle gives the output's origin. Example: a 90° rotation maps
        // (0,0,w,h) to left -h, so output pixel (0,0) samples (-h+0.5, 0.5), which maps back to
        // source pixel (0, h-1).
        RectF bounds = new RectF(0, 0, width, height);
        m.mapRect(bounds);
        int[] from = new int[width * height];
        source.getPixels(from, 0, width, x, y, width, height);
        int w = out.getWidth();
        int[] to = new int[w * out.getHeight()];
        float[] p = new float[2];
        for (int i = 0; i < to.length; i++) {
            p[0] = bounds.left + i % w + 0.5f;
            p[1] = bounds.top + i / w + 0.5f;
            inverse.mapPoints(p);
            int sx = (int) Math.floor(p[0]);
            int sy = (int) Math.floor(p[1]);
            // Points that land outside the source keep 0, a transparent pixel.
            if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                to[i] = from[sy * width + sx];
            }
        }
        out.setPixels(to, 0, w, 0, 0, w, out.getHeight());
        return out;
    }
}
