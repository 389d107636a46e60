/*
 * Scales integers by the context's display metrics: one multiplies by densityDpi, the other
 * converts sp to pixels with truncation.
 */
package app.core.util;

import android.content.Context;

public class ScaleUtils {
    public static int scaleByDensityDpi(Context cx, int value) {
        return value * cx.getResources().getDisplayMetrics().densityDpi;
    }

    public static int spToPx(Context cx, int spValue) {
        float fontScale = cx.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale);
    }
}
