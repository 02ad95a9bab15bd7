/*
 * Collects device identifiers and descriptors (WebView user agent, IMEI, Android ID, brand and
 * model) behind two cache levels: a static field is checked first, then the private
 * SharedPreferences file, and a live platform read happens only when both are empty, with its
 * result written back. IMEI reads go through readImei, which picks an API by SDK level, and
 * cacheImei can fill both caches before the first getImei call.
 */
package com.garrezo.minisdk.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

public final class DeviceInfo {

    /**
     * Every getter here uses this preferences file and these keys, so renaming them leaves values
     * already stored on devices unread.
     */
    public static final String PREFS_NAME = "hk_device_info";
    public static final String KEY_UA = "UA";
    public static final String KEY_IMEI = "IMEI";
    public static final String DEFAULT_IMEI = "000000000000000";
    public static final String KEY_ANDROID_ID = "ANDROID_ID";

    /**
     * Synchronized so only one caller at a time runs the lookup. The WebView is built only when
     * neither the static field nor preferences hold a non-empty value, and it is destroyed right
     * after its default user agent is read and stored.
     */
    public static synchronized String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(cachedUserAgent)) {
            return cachedUserAgent;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cached = prefs.getString(KEY_UA, null);
        if (TextUtils.isEmpty(cached)) {
            WebView webView = new WebView(context);
            cached = webView.getSettings().getUserAgentString();
            prefs.edit().putString(KEY_UA, cached).apply();
            webView.destroy();
        }
        cachedUserAgent = cached;
        return cached;
    }

    /**
     * In-memory caches, null until a lookup fills them; the getters treat an empty string the same
     * as null.
     */
    public static String cachedUserAgent;
    public static String cachedImei;
    public static String cachedAndroidId;

    /**
     * For example, MODEL "ABC" and RELEASE "13" give "ABC(13)".
     */
    public static String getDeviceModel() {
        return Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取 IMEI。首次读取后缓存到 SharedPreferences，后续直接从缓存读取；
     * 读取不到时返回全零的默认值。
     */
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String imei = prefs.getString(KEY_IMEI, null);
        // The telephony read runs only when preferences hold nothing; a null result leaves both
        // caches untouched, so the next call tries again.
        if (TextUtils.isEmpty(imei)) {
            imei = fetchImei(context);
            if (imei != null) {
                cachedImei = imei;
                prefs.edit().putString(KEY_IMEI, imei).apply();
            }
        }
        // Null or empty from every source falls back to DEFAULT_IMEI, and that fallback is never
        // stored.
        return TextUtils.isEmpty(imei) ? DEFAULT_IMEI : imei;
    }

    /**
     * 读取 IMEI，不做缓存，供 getImei() 首次调用和缓存预热使用。
     */
    public static String fetchImei(Context context) {
        return readImei(context);
    }

    /**
     * 预热缓存：在需要时调用，提前读取并持久化 IMEI。
     */
    public static void cacheImei(Context context) {
        // Unlike getImei, this always does a live read and overwrites any stored value whenever
        // the read is non-null.
        String imei = fetchImei(context);
        if (imei != null) {
            cachedImei = imei;
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    .edit().putString(KEY_IMEI, imei).apply();
        }
    }

    /**
     * 获取 Android ID。首次读取后缓存到 SharedPreferences。
     */
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(cachedAndroidId)) {
            return cachedAndroidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ANDROID_ID, null);
        if (TextUtils.isEmpty(id)) {
            // The static field is assigned even when this is null or empty, but the emptiness
            // check above makes the next call look again.
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                prefs.edit().putString(KEY_ANDROID_ID, id).apply();
            }
        }
        cachedAndroidId = id;
        return id;
    }

    /**
     * Any exception, such as a SecurityException when phone permission is missing, becomes null,
     * as does a missing TelephonyManager.
     */
    public static String readImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.
                    getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            // API 26 and later call getImei for slot 0 directly; API 21 to 25 reach the same
            // method through reflection; older levels use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getImei(0);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return getImeiReflective(tm);
            } else {
                return tm.getDeviceId();
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns null when the method cannot be found or invoked, or when it returns null.
     */
    public static String getImeiReflective(TelephonyManager tm) {
        try {
            Object result = tm.getClass().getMethod("getImei", int.class)
                    .invoke(tm, 0);
            if (result != null) {
                return (String) result;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

}
