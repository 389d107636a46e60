/*
 * Wraps a private preferences file for simple key-value caching. Scalar values are written and
 * read by picking the typed method from the class name of the value or default, and lists are
 * stored as Gson JSON strings. Every write uses commit, so it blocks the caller until the data is
 * on disk. The static put and getString go through a shared instance created on first use.
 */
package app.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.camera.app.MainApplication;

import java.util.ArrayList;
import java.util.List;

public class CacheStore {
    public SharedPreferences preferences;
    public static CacheStore instance;

    public CacheStore(Context cx) {
        preferences = cx.getSharedPreferences("CACHE", Context.MODE_PRIVATE);
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            // Built from the application context, so it does not hold on to any activity.
            instance = new CacheStore(MainApplication.Companion.getAppContext().getApplicationContext());
        }
        return instance;
    }

    /**
     * value must be non-null because its class is read first. Only String, Integer, Boolean, Float
     * and Long are written; any other type leaves the editor empty, though commit still runs.
     */
    public void putValue(String key, Object value) {
        String simpleName = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = preferences.edit();

        if ("String".equals(simpleName)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(simpleName)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(simpleName)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(simpleName)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(simpleName)) {
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    /** Stores a string; null is stored as "". */
    public static void put(String key, String value) {
        getInstance().putValue(key, value == null ? "" : value);
    }

    /** The stored string, "" when the key is missing. */
    public static String getString(String key) {
        // The "" default makes getValue take the String branch, so the cast to String holds.
        return (String) getInstance().getValue(key, "");
    }

    public <T> List<T> getList(String key) {
        List<T> result = new ArrayList<>();
        String json = preferences.getString(key, null);
        // A missing key gives a new empty list, never null.
        if (json == null) return result;
        return new Gson().fromJson(json, new TypeToken<List<T>>() {
        }.getType());
    }

    public <T> void putList(String key, List<T> value) {
        String json = new com.google.gson.Gson().toJson(value);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * The default picks which typed getter runs and is also the fallback when the key is absent;
     * it must be non-null, and an unsupported type yields null. Example: getValue("n", 0) boxes 0
     * to Integer and calls getInt("n", 0).
     */
    public Object getValue(String key, Object defaultValue) {
        String simpleName = defaultValue.getClass().getSimpleName();
        Object results = null;

        if ("String".equals(simpleName)) {
            results = preferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(simpleName)) {
            results = preferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(simpleName)) {
            results = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(simpleName)) {
            results = preferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(simpleName)) {
            results = preferences.getLong(key, (Long) defaultValue);
        }
        return results;
    }
}
