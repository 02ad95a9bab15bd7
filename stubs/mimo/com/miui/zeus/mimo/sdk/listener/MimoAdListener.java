/* Stand-in for the Mimo ad SDK (see MimoSdk). */
package com.miui.zeus.mimo.sdk.listener;

public interface MimoAdListener {

    void onAdFailed(String errorMessage);

    void onAdLoaded(int expireTime);

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

}
