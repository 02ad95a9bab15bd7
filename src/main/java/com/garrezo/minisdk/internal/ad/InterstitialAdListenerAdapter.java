package com.garrezo.minisdk.internal.ad;

/**
 * Events of one interstitial show; subclasses override the ones they use.
 */
public abstract class InterstitialAdListenerAdapter {

    public void onInterstitialAdShowed(AdPlatform adPlatform) {}

    public void onInterstitialAdClicked(AdPlatform adPlatform) {}

    /**
     * Close carries no platform; SdkCoreTest shows a second show working after it.
     */
    public void onInterstitialAdClose() {}

}
