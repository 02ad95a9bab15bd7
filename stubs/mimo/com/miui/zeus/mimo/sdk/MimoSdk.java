/*
 * Stand-in for the Mimo ad SDK, which is not served here: the real SDK comes with the game and
 * replaces this folder. Only the members that the project calls.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public final class MimoSdk {

    /**
     * The stand-in has nothing to update.
     */
    public static void setEnableUpdate(boolean enable) {
    }

    /**
     * Succeeds for any app id, key and token, at once and on the caller's thread.
     */
    public static void init(Context context, String appId, String appKey, String appToken,
                            IMimoSdkListener listener) {
        listener.onSdkInitSuccess();
    }

}
