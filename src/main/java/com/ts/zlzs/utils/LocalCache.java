/*
 * Wraps one private SharedPreferences file behind a process-wide single instance, with typed
 * getters and setters keyed by name. Every write uses commit, which writes to disk synchronously
 * and blocks the calling thread until it finishes.
 */
package com.ts.zlzs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于SharedPreferences的本地数据存取。
 *
 */
public class LocalCache {
    private static LocalCache instance;
    public static String PREF_NAME = "sharedPreferenceClinic";
    private SharedPreferences preferences;

    private LocalCache(Context context) {
        // PREF_NAME is read only when the single instance is built, so changing the public field
        // later has no effect.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call builds the instance. Later calls return it whatever context they pass.
     */
    public static LocalCache make(Context context) {
        if (instance == null)
            synchronized (LocalCache.class) {
                if (instance == null)
                    instance = new LocalCache(context);
            }
        return instance;
    }

    public void setIntData(String name, int value) {
        preferences.edit().putInt(name, value).commit();
    }

    public int getIntData(String name, int defValue) {
        return preferences.getInt(name, defValue);
    }

    public void setLongData(String name, long value) {
        preferences.edit().putLong(name, value).commit();
    }

    /**
     * The boxed default is unboxed for getLong, so passing null throws a NullPointerException. The
     * same holds for getFloatData.
     */
    public long getLongData(String name, Long defValue) {
        return preferences.getLong(name, defValue);
    }

    public void setFloatData(String name, float value) {
        preferences.edit().putFloat(name, value).commit();
    }

    public Float getFloatData(String name, Float defValue) {
        return preferences.getFloat(name, defValue);
    }

    public void setBooleanData(String name, boolean value) {
        preferences.edit().putBoolean(name, value).commit();
    }

    public Boolean getBooleanData(String name, boolean defValue) {
        return preferences.getBoolean(name, defValue);
    }

    public void setStringData(String name, String value) {
        preferences.edit().putString(name, value).commit();
    }

    public String getStringData(String name, String defValue) {
        return preferences.getString(name, defValue);
    }

    /**
     * Removes every key in this preferences file, not only the keys set through this class.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

}
