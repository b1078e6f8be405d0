/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.bririlor.scanner2;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** dp to the nearest whole pixel on this display. */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 1 dp at density 2.625 gives 3.125, so 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
