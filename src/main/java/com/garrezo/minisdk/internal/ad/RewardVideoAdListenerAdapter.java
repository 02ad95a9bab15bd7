package com.garrezo.minisdk.internal.ad;

/**
 * Events of one reward video show; subclasses override the ones they use.
 */
public abstract class RewardVideoAdListenerAdapter {

    /**
     * Carries no platform, unlike the shown, clicked and completed events.
     */
    public void onRewarded() {}

    public void onRewardedVideoCompleted(AdPlatform adPlatform) {}

    public void onRewardVideoAdClicked(AdPlatform adPlatform) {}

    public void onRewardVideoAdShowed(AdPlatform adPlatform) {}

    public void onRewardVideoAdClosed() {}

}
