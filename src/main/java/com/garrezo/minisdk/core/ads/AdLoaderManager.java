/*
 * Loads the first ad backend whose factory class can be created by reflection and initializes it.
 * Preloading starts once init has succeeded and an activity has been created, whichever happens
 * last. The initialized, activityCreated and preloadStarted flags are shared by both paths, so the
 * full preload is not repeated. Show calls wrap backend listeners to report shows, clicks and
 * reward completions through AdReporter, and to preload the next ad after one closes.
 */
package com.garrezo.minisdk.core.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.garrezo.minisdk.OnRewardedListener;
import com.garrezo.minisdk.internal.ad.AdLoader;
import com.garrezo.minisdk.internal.ad.AdPlatform;
import com.garrezo.minisdk.internal.ad.InitializeCallback;
import com.garrezo.minisdk.internal.ad.InterstitialAdListenerAdapter;
import com.garrezo.minisdk.internal.ad.RewardVideoAdListenerAdapter;
import com.garrezo.minisdk.util.Logger;

public class AdLoaderManager {

    public static final String TAG = "AdLoaderManager";
    /**
     * Factories are tried in this order, and the first that loads and creates a loader wins, so
     * the Mi factory takes priority when both are present.
     */
    public final static String[] FACTORY_CLASSES = new String[]{"com.garrezo.minisdk.ad.mi.MiAdLoaderFactory",
            "com.garrezo.minisdk.ad.m4399._4399AdLoaderFactory"};

    public static AdLoaderManager instance;

    public AdLoader adLoader;
    public Activity activity;
    public boolean initialized;
    public boolean activityCreated;
    public boolean preloadStarted;
    /**
     * Read only by the initial preload. Interstitials are still reloaded after each close whatever
     * this holds.
     */
    public boolean interstitialPreloadEnabled = true;

    public static AdLoaderManager getInstance() {
        if (instance == null) {
            instance = new AdLoaderManager();
        }
        return instance;
    }

    private void preloadAll() {
        // Set before loading so that a second trigger from init or onActivityCreated skips this.
        preloadStarted = true;
        preloadRewardVideo();
        if (interstitialPreloadEnabled) {
            preloadInterstitial();
        }
    }

    private void preloadInterstitial() {
        if (adLoader != null) {
            adLoader.preloadInterstitialAd();
        }
    }

    private void preloadRewardVideo() {
        if (adLoader != null) {
            adLoader.preloadRewardVideoAd();
        }
    }

    /**
     * Any exception, not only a missing class, moves on to the next name. With null returned, show
     * and preload calls do nothing and isRewardVideoReady reports unavailability.
     */
    private AdLoader createAdLoader() {
        for (String className : FACTORY_CLASSES) {
            try {
                Class factoryClass = Class.forName(className);
                AdLoader.Factory factory = (AdLoader.Factory) factoryClass.newInstance();
                return factory.create();
            } catch (Exception e) {
                Log.e(TAG, className + " not found!");
            }
        }
        return null;
    }

    public void showRewardVideo(int adId, OnRewardedListener onRewardedListener) {
        if (adLoader != null) {
            adLoader.showRewardVideoAd(adId, new RewardVideoAdListenerAdapter() {
                @Override
                public void onRewarded() {
                    // The listener is dereferenced only when the reward fires, so a null listener
                    // fails here and not at the show call.
                    onRewardedListener.onRewarded();
                }

                @Override
                public void onRewardedVideoCompleted(AdPlatform adPlatform) {
                    AdReporter.reportRewardVideoCompleted(adPlatform.getValue());
                }

                @Override
                public void onRewardVideoAdClicked(AdPlatform adPlatform) {
                    AdReporter.reportAdClick(adPlatform.getValue(), AdType.REWARDED);
                }

                @Override
                public void onRewardVideoAdShowed(AdPlatform adPlatform) {
                    // The caller's adId is reported as the source; interstitial shows report 0.
                    AdReporter.reportAdShow(adPlatform.getValue(), AdType.REWARDED, adId);
                }

                @Override
                public void onRewardVideoAdClosed() {
                    // Queues the next reward video as soon as this one closes.
                    preloadRewardVideo();
                }
            });
        }
    }

    public void showInterstitial() {
        if (adLoader != null) {
            adLoader.showInterstitialAd(new InterstitialAdListenerAdapter() {
                @Override
                public void onInterstitialAdShowed(AdPlatform adPlatform) {
                    AdReporter.reportAdShow(adPlatform.getValue(), AdType.INTERSTITIAL, 0);
                }

                @Override
                public void onInterstitialAdClicked(AdPlatform adPlatform) {
                    AdReporter.reportAdClick(adPlatform.getValue(), AdType.INTERSTITIAL);
                }

                @Override
                public void onInterstitialAdClose() {
                    preloadInterstitial();
                }
            });
        }
    }

    public void onActivityCreated(Activity activity) {
        // The activity is recorded even when no loader exists yet, so init can hand it over later.
        activityCreated = true;
        this.activity = activity;
        if (adLoader != null) {
            adLoader.onMainActivityCreated(activity);
        }
        if (initialized) {
            if (!preloadStarted) {
                preloadAll();
            }
        }
    }

    public void init(Context context) {
        adLoader = createAdLoader();
        if (adLoader != null) {
            // An activity created before init is handed on here.
            if (activity != null) {
                adLoader.onMainActivityCreated(activity);
            }
            adLoader.initialize(context, new InitializeCallback() {
                @Override
                public void onInitializeFailed(String errorMessage) {
                    Logger.d(TAG, "广告加载器初始化失败：" + errorMessage);
                }

                @Override
                public void onInitializeSucceed() {
                    Logger.d(TAG, "广告加载器初始化成功");
                    // Only success sets this flag. After a failed initialization, neither path
                    // ever starts a preload.
                    initialized = true;
                    if (activityCreated) {
                        if (!preloadStarted) {
                            preloadAll();
                        }
                    }
                }
            });
        }
    }

    public void setInterstitialPreloadEnabled(boolean interstitialPreloadEnabled) {
        this.interstitialPreloadEnabled = interstitialPreloadEnabled;
    }

    public boolean isRewardVideoReady() {
        if (adLoader != null) {
            boolean ready = adLoader.isRewardVideoAdReady();
            // A not-ready answer also triggers a preload, so a later check may succeed.
            if (!ready) {
                preloadRewardVideo();
            }
            return ready;
        } else {
            // With no loader, every call reports the reward video as unavailable again.
            AdReporter.reportRewardVideoUnavailable();
            return false;
        }
    }

}
