/*
 * Reads the app id and key through MetaUtils with the SDK context and caches them in static
 * fields, so SdkCore.init must have stored the context first.
 */
package com.garrezo.minisdk.core;

import android.text.TextUtils;

import com.garrezo.minisdk.util.MetaUtils;

public class AppConfig {

    public static final String APP_ID_KEY = "HK_APP_ID";

    public static int appId;

    public static final String APP_KEY_KEY = "HK_APP_KEY";

    public static String appKey;

    public static boolean initialized;

    public static int getAppId() {
        // A value of 0 or less counts as not cached, so a lookup that yields 0 is repeated on
        // every call.
        if (appId > 0) return appId;
        appId = MetaUtils.getInt(ContextProvider.getContext(), APP_ID_KEY);
        return appId;
    }

    public static String getAppKey() {
        if (!TextUtils.isEmpty(appKey)) return appKey;
        appKey = MetaUtils.getString(ContextProvider.getContext(), APP_KEY_KEY);
        // A missing key becomes an empty string, which still counts as uncached on the next call.
        if (appKey == null) {
            appKey = "";
        }
        return appKey;
    }

}
