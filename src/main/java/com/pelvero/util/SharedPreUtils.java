/*
 * Reads and writes strings in one private preferences file named config, which every caller in the
 * app shares.
 */
package com.pelvero.util;

import android.content.Context;

public class SharedPreUtils {
    private static final String NAME = "config";

    public static String getString(String key, Context context) {
        return getString(key, "", context);
    }

    public static String getString(String key, String defValue, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
