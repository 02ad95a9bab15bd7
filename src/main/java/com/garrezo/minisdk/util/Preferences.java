/*
 * Each call opens the file named PREFS_NAME anew from the context ContextProvider holds, so that
 * context must be set first.
 */
package com.garrezo.minisdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrezo.minisdk.core.ContextProvider;

/**
 * The SDK's own SharedPreferences, on the context that SdkCore.init stored.
 */
public final class Preferences {

    public static final String PREFS_NAME = "hk_sdk";

    private static SharedPreferences get() {
        return ContextProvider.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get().getBoolean(key, defValue);
    }

    /**
     * apply changes the in-memory values at once and writes to disk in the background, so a read
     * straight after sees the new value.
     */
    public static void putBoolean(String key, boolean value) {
        get().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return get().getString(key, null);
    }

    public static void putString(String key, String value) {
        get().edit().putString(key, value).apply();
    }

}
