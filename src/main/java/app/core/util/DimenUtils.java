/*
 * Converts dp to whole pixels using the system display density, rounded to the nearest value.
 */
package app.core.util;

import android.content.res.Resources;

public class DimenUtils {

    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f); // +0.5f 用于四舍五入
    }

}
