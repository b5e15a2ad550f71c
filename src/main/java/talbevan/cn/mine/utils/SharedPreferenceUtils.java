/*
 * Static typed getters and setters over the private preferences file named mine, looked up through
 * BaseApplication's instance on every call.
 */
package talbevan.cn.mine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import talbevan.cn.mine.application.BaseApplication;

/**
 * Reads and writes the app's one preferences file.
 */
public class SharedPreferenceUtils {
    private static final String NAME = "mine";

    /**
     * Nothing is cached here; the framework keeps one SharedPreferences object per file name
     * within the process.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void setStringValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following read
        // already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * The default is returned only when the key is absent.
     */
    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void setFloatValue(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }
}
