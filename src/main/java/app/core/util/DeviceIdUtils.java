/*
 * Produces a device id made of a caller prefix, a marker digit and the 32 hex digits of a UUID,
 * and saves it through SpUtils so later calls can return it. When the Android ID is usable, the
 * UUID is name-based on it and marked "2", so regenerating gives the same value. Otherwise the
 * UUID is random and the marker is "9".
 */
package app.core.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.camera.app.MainApplication;

import java.util.UUID;

public final class DeviceIdUtils {
    private static final String KEY_UDID = "KEY_UDID";
    public static volatile String cachedUdid;

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String saveUdid(String prefix, String seed) {
        // The in-memory copy is set before the write, so later getUdid calls see it at once.
        cachedUdid = buildUuid(prefix, seed);
        SpUtils.getInstance("Utils").putString(KEY_UDID, cachedUdid);
        return cachedUdid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdid(String prefix, boolean useCache) {
        // Without the cache a new id is always generated and saved, replacing any stored one.
        if (!useCache) {
            return generateUdid(prefix);
        }

        // The volatile field lets the fast path skip the lock once it is set. Inside the lock a
        // saved value is loaded, or a new one is generated, and saveUdid then sets the field.
        if (cachedUdid == null) {
            synchronized (DeviceIdUtils.class) {
                if (cachedUdid == null) {
                    String value = SpUtils.getInstance("Utils").getString(KEY_UDID, null);
                    if (value != null){
                        return cachedUdid = value;
                    }
                    return generateUdid(prefix);
                }
            }
        }
        return cachedUdid;
    }

    public static String generateUdid(String prefix) {
        String androidId = "";
        try {
            androidId = getAndroidId();
            if (!TextUtils.isEmpty(androidId)) {
                return saveUdid(prefix + "2", androidId);
            }
        } catch (Exception ignored) {

        }
        return saveUdid(prefix + "9", "");
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(MainApplication.Companion.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This one fixed value is treated as no id, the same as null.
        if ("9774d56d682e549c".equals(androidId)) {
            return "";
        }
        return androidId != null ? androidId : "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUdid() {
        return getUdid("", true);
    }

    /**
     * seed must be non-null. Example: prefix "a2" and seed "x" give "a2" followed by the dashless
     * name-based UUID of the bytes of "x". The same seed always yields the same suffix, while an
     * empty seed gives a random one.
     */
    public static String buildUuid(String prefix, String seed) {
        UUID uuid;
        if (seed.equals("")) {
            uuid = UUID.randomUUID();
            return prefix + uuid.toString().replace("-", "");
        }
        uuid = UUID.nameUUIDFromBytes(seed.getBytes());
        return prefix + uuid.toString().replace("-", "");
    }
}
