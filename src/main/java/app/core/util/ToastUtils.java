/*
 * Shows a long or short toast with the given text through the application context; Toast needs a
 * thread with a Looper, normally the main thread.
 */
package app.core.util;

import android.widget.Toast;

import com.camera.app.MainApplication;

public final class ToastUtils {

    public static void showLong(String text) {
        Toast.makeText(MainApplication.Companion.getAppContext(), text, Toast.LENGTH_LONG).show();
    }

    public static void showShort(String text) {
        Toast.makeText(MainApplication.Companion.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
