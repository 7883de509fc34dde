/*
 * Reads and writes typed values in the app's default preferences, which are looked up through the
 * application instance on every call. The application object must therefore exist before any of
 * these methods run. Keys are plain strings chosen by callers, and the same key must be read with
 * the type it was written with.
 */
package com.elnovik.utilities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnovik.extras.ElnoVikApplication;

/**
 * Static access to the app's default preferences.
 */
public final class SharedPreference {

    private static SharedPreferences prefs() {
        // Relies on ElnoVikApplication.getinstance() returning the live application context.
        return PreferenceManager.getDefaultSharedPreferences(ElnoVikApplication.getinstance());
    }

    public static boolean readBoolean(String key, boolean defValue) {
        // Each read returns defValue when the key is absent, and the platform throws
        // ClassCastException when the key holds another type.
        return prefs().getBoolean(key, defValue);
    }

    public static void writeBoolean(String key, boolean value) {
        // commit() writes synchronously and reports success, but every write method here ignores
        // that result.
        prefs().edit().putBoolean(key, value).commit();
    }

    public static long readLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void writeLong(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }

    public static int readInteger(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void writeInteger(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static String readString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void writeString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }
}
