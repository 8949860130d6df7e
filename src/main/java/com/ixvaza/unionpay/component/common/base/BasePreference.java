package com.ixvaza.unionpay.component.common.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixvaza.unionpay.component.AppContext;

/**
 * Static helpers over the one preferences file that SettingPreference and UserPreference share.
 */
public class BasePreference {

    private static final String FILE_NAME = "unionpay_preference";

    private static SharedPreferences prefs() {
        // The preferences are looked up on each call; Android returns the same cached instance for
        // a file name.
        return AppContext.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores by the value's type; a null value removes the key.
     */
    public static void put(String key, Object value) {
        // The stored type follows the value's runtime type; Double and all other types are stored
        // as toString text.
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes the file in the background.
        editor.apply();
    }

    /**
     * Reads with the type of the default value, which is returned when the key is absent.
     */
    public static Object get(String key, Object defValue) {
        SharedPreferences prefs = prefs();
        // The default's type picks the getter. Reading a key stored with another type throws
        // ClassCastException, e.g. put(k, 1) then get(k, 1L).
        if (defValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            return prefs.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return prefs.getLong(key, (Long) defValue);
        }
        return prefs.getString(key, defValue == null ? null : defValue.toString());
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Stores the object as JSON; null removes the key.
     */
    public static void putSerialize(String key, Object obj) {
        put(key, obj == null ? null : new Gson().toJson(obj));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public static Object getSerialize(String key, Class<?> cls) {
        // This only works for keys written by putSerialize or as strings. Gson throws
        // JsonSyntaxException on malformed text.
        String json = (String) get(key, null);
        return json == null ? null : new Gson().fromJson(json, cls);
    }
}
