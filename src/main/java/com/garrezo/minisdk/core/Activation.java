/*
 * Sends an activation request tagged with the activator name unless the ACTIVATED preference is
 * already true. The flag is stored only on success, so a failed request leaves it false and the
 * next activate() call sends the request again.
 */
package com.garrezo.minisdk.core;

import com.garrezo.minisdk.net.ApiClient;
import com.garrezo.minisdk.net.ResponseCallback;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.Preferences;

public final class Activation {

    public static final String TAG = "Activator";

    public static final String ACTIVATED_KEY = "ACTIVATED";

    public static void activate() {
        if (!Preferences.getBoolean(ACTIVATED_KEY, false)) {
            ApiClient.getApiService().activate(TAG).enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    Logger.d(TAG, "激活成功");
                    Preferences.putBoolean(ACTIVATED_KEY, true);
                }

                @Override
                public void onError(String message) {
                    Logger.d(TAG, "激活失败");
                }
            });
        }
    }

}
