package com.garrezo.minisdk.internal.ad;

import android.app.Activity;
import android.content.Context;

/**
 * One ad platform's loader of reward videos and interstitials; AdLoaderManager finds its Factory
 * by class name.
 */
public interface AdLoader {

    void initialize(Context context, InitializeCallback callback);

    void onMainActivityCreated(Activity mainActivity);

    void preloadRewardVideoAd();

    void preloadInterstitialAd();

    boolean isRewardVideoAdReady();

    void showRewardVideoAd(int adId, RewardVideoAdListenerAdapter listener);

    void showInterstitialAd(InterstitialAdListenerAdapter listener);

    /**
     * Named in AdLoaderManager.FACTORY_CLASSES; the tests swap that entry to run with no ad
     * platform.
     */
    interface Factory {
        AdLoader create();
    }

}
