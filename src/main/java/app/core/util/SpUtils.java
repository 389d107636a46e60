/*
 * Caches one SharedPreferences wrapper per file name, opened from the application context, and
 * offers string and boolean reads and writes. The plain put methods use apply, which updates
 * memory at once and writes to disk in the background. The Sync variants use commit when sync is
 * true and block until the data is written.
 */
package app.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.camera.app.MainApplication;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ApplySharedPref")
public final class SpUtils {
    public SharedPreferences preferences;

    public SpUtils(String fileName, int mode) {
        preferences = MainApplication.Companion.getAppContext().getSharedPreferences(fileName, mode);
    }

    /**
     * Null, empty and all-whitespace strings count as blank.
     */
    public static boolean isBlank(String text) {
        if (text == null) return true;

        int len = text.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(text.charAt(i))) return false;
        }
        return true;
    }

    public static final Map<String, SpUtils> instances = new HashMap<>();

    /**
     * Blank names map to one fixed default file name. The cache is keyed by name only, so mode
     * takes effect only when an instance is first created; later calls with a different mode get
     * the existing instance.
     */
    public static SpUtils getInstance(String fileName, int mode) {
        if (isBlank(fileName)) {
            fileName = "SYZHGBAJVX";
        }

        // Checks once without the lock and again inside it, so each name gets one instance that is
        // created and stored once.
        SpUtils instance = instances.get(fileName);
        if (instance == null) {
            synchronized (SpUtils.class) {
                instance = instances.get(fileName);
                if (instance == null) {
                    instance = new SpUtils(fileName, mode);
                    instances.put(fileName, instance);
                }
            }
        }
        return instance;
    }

    public static SpUtils getInstance(String fileName) {
        return getInstance(fileName, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance() {
        // "" is blank, so this opens the default file.
        return getInstance("");
    }

    public void putString(@NonNull String key, String value) {
        putStringSync(key, value, false);
    }

    public String getString(@NonNull String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        putBooleanSync(key, value, false);
    }

    public void putBooleanSync(@NonNull String key, boolean value, boolean sync) {
        if (sync) {
            preferences.edit().putBoolean(key, value).commit();
        } else {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putStringSync(@NonNull String key, String value, boolean sync) {
        if (sync) {
            preferences.edit().putString(key, value).commit();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }
}
