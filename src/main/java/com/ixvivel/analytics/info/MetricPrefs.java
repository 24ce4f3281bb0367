/*
 * Wraps one private SharedPreferences file in typed setters and getters; LogFileUtil uses it to
 * store when each package log was created.
 */
package com.ixvivel.analytics.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MetricPrefs
{
    private SharedPreferences prefs = null;
    /**
     * One editor, created in the constructor, serves every setter, and each setter commits
     * synchronously before it returns.
     */
    private SharedPreferences.Editor editor = null;
    @SuppressLint("CommitPrefEdits")
    public MetricPrefs(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = context.getSharedPreferences("jky_metric_sp", 0);
        editor = prefs.edit();
    }

    public void setValue(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void setValue(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void removeKey(String key){
        editor.remove(key);
        editor.commit();
    }

    public void setValue(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void setValue(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The overload is picked by the type of the default, so a long stored through setValue must be
     * read with a long default such as 0L; SharedPreferences throws ClassCastException when a key
     * is read as a different type.
     */
    public long getValue(String key, long default_value) {
        return prefs.getLong(key, default_value);
    }

    public int getValue(String key, int default_value) {
        return prefs.getInt(key, default_value);
    }

    public String getValue(String key, String default_value) {
        return prefs.getString(key, default_value);
    }

    public Boolean getValue(String key, Boolean default_value) {
        return prefs.getBoolean(key, default_value);
    }

}
