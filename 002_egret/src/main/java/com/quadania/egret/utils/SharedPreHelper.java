/*
 * Wraps one private SharedPreferences file by name and picks the typed put or get from the runtime
 * type of the value or of the default. Every write commits at once through a single editor made in
 * the constructor.
 */
package com.quadania.egret.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreHelper {

    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    public SharedPreHelper(Context context, String sharedName) {
        sharedPreferences = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void put(String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString, so a Double 1.5 becomes "1.5"; a null
            // value also reaches this branch and throws NullPointerException.
            editor.putString(key, value.toString());
        }
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
    }

    /**
     * The caller must cast the result, and if the stored value has a different type than the
     * default, SharedPreferences throws ClassCastException.
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            // A default of any other type, or null, reads the key as a String with a null
            // fallback, which matches how put stores such values.
            return sharedPreferences.getString(key, null);
        }
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void clear() {
        editor.clear();
        // Removes every key in this preferences file, not only the ones this helper wrote.
        editor.commit();
    }
}
