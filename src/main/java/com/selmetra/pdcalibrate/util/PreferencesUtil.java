/*
 * Reads and writes private SharedPreferences files opened through the application context, so it
 * can only be used after MyApplication.onCreate has stored that context.
 */
package com.selmetra.pdcalibrate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmetra.pdcalibrate.application.MyApplication;

/**
 * SharedPreferences 读写，file 为偏好文件名
 */
public class PreferencesUtil {

    private static SharedPreferences getPreferences(String file) {
        return MyApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void saveDataToSharedPreferences(String file, String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right afterwards already sees the new value.
        getPreferences(file).edit().putBoolean(key, value).apply();
    }

    public static void saveDataToSharedPreferences(String file, String key, String value) {
        getPreferences(file).edit().putString(key, value).apply();
    }

    public static boolean getBooleanFromPreferences(String file, String key) {
        // A missing key reads as false.
        return getPreferences(file).getBoolean(key, false);
    }

    public static String getStringFromPreferences(String file, String key) {
        // A missing key reads as null, which callers use to tell an unset value from a stored one.
        return getPreferences(file).getString(key, null);
    }
}
