/*
 * Both getters go through getMetaData, which asks the package manager for this package's info with
 * GET_META_DATA and falls back to an empty Bundle when there is none or the lookup fails.
 */
package com.garrezo.minisdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the game's application meta-data from its manifest; a missing key gives null or 0.
 */
public final class MetaUtils {

    public static String getString(Context context, String key) {
        Object value = getMetaData(context).get(key);
        // String.valueOf lets a value stored as a number, such as an int app id, be read as text
        // too.
        return value == null ? null : String.valueOf(value);
    }

    public static int getInt(Context context, String key) {
        return getMetaData(context).getInt(key);
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("MetaUtils", "package not found: " + context.getPackageName());
        }
        return Bundle.EMPTY;
    }

}
