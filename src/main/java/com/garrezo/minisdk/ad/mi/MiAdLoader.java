/*
 * Connects the Mimo SDK to the internal AdLoader contract for rewarded video and interstitial ads.
 * initialize reads the app id and two position ids from metadata and starts the SDK, and
 * onMainActivityCreated stores the activity that hosts interstitials. The preload methods create
 * each worker on their first call and reload it on later calls when it is not ready. Each show
 * method stores the caller's listener adapter in a field, and the two inner SDK listeners forward
 * events to it. initialize must run before any preload, and the activity must be set before an
 * interstitial worker can be created.
 */
package com.garrezo.minisdk.ad.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.garrezo.minisdk.internal.ad.AdLoader;
import com.garrezo.minisdk.internal.ad.AdPlatform;
import com.garrezo.minisdk.internal.ad.InitializeCallback;
import com.garrezo.minisdk.internal.ad.InterstitialAdListenerAdapter;
import com.garrezo.minisdk.internal.ad.RewardVideoAdListenerAdapter;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.MetaUtils;
import com.garrezo.minisdk.util.StringUtils;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;
import com.xiaomi.ad.common.pojo.AdType;

/**
 * Package-private, so instances come only from MiAdLoaderFactory. It holds one worker per ad type
 * and the listener adapter from the latest show call of that type.
 */
final class MiAdLoader implements AdLoader {

    private static final String TAG = "MiAdLoader";

    /**
     * Metadata keys read in initialize; a missing value makes initialize throw
     * IllegalStateException.
     */
    private static final String KEY_APP_ID = "HK_MI_APP_ID";
    private static final String KEY_REWARD_VIDEO_POS_ID =
            "HK_MI_REWARD_VIDEO_POS_ID";
    private static final String KEY_INTERSTITIAL_POS_ID =
            "HK_MI_INTERSTITIAL_POS_ID";

    private static final String APP_KEY = "fake_app_key";
    private static final String APP_TOKEN = "fake_app_token";

    /**
     * Set by initialize and passed to both worker factories, so preloading must come after
     * initialize.
     */
    private Context mContext;
    /**
     * Set only by onMainActivityCreated; its decor view hosts the interstitial, and until it is
     * set createInterstitialAdWorker creates nothing.
     */
    private Activity mActivity;

    private String mRewardVideoPosId;
    private String mInterstitialPosId;
    /**
     * Replaced on every show call and read by the inner listeners when events arrive, so after a
     * second show call, events go to the newer adapter.
     */
    private RewardVideoAdListenerAdapter mRewardVideoAdListenerAdapter;
    private InterstitialAdListenerAdapter mInterstitialAdListenerAdapter;

    /**
     * Null until the first preload; after that each worker is created once and reused for reloads.
     */
    private IRewardVideoAdWorker mRewardVideoAdWorker;
    private IAdWorker mInterstitialAdWorker;
    
    @Override
    public void initialize(Context context,
                           InitializeCallback callback) {

        mContext = context;
        // Only null is rejected here; the value must have at least two characters, or substring(2)
        // throws StringIndexOutOfBoundsException, and a value like "ab123" becomes "123".
        String appId = MetaUtils.getString(context, KEY_APP_ID);
        if (appId == null) {
            throw new IllegalStateException(KEY_APP_ID + "未配置");
        }

        // 去掉前两位前缀
        appId = appId.substring(2);

        mRewardVideoPosId = MetaUtils.getString(context,
                KEY_REWARD_VIDEO_POS_ID);
        mInterstitialPosId = MetaUtils.getString(context,
                KEY_INTERSTITIAL_POS_ID);
        
        // Both position ids are checked before MimoSdk.init, so a missing one stops initialize
        // without starting the SDK or calling the callback.
        if (StringUtils.isEmpty(mRewardVideoPosId)) {
            throw new IllegalStateException(KEY_REWARD_VIDEO_POS_ID + "未配置");
        }
        
        if (StringUtils.isEmpty(mInterstitialPosId)) {
            throw new IllegalStateException(KEY_INTERSTITIAL_POS_ID + "未配置");
        }

        MimoSdk.setEnableUpdate(false);
        // The outcome reaches the callback only through this listener; the failure callback gets
        // no reason from the SDK, so "unknown" is passed.
        MimoSdk.init(context, appId, APP_KEY, APP_TOKEN,
                new IMimoSdkListener() {
            @Override
            public void onSdkInitSuccess() {
                Logger.d(TAG, "小米广告初始化成功");
                callback.onInitializeSucceed();
            }

            @Override
            public void onSdkInitFailed() {
                Logger.d(TAG, "小米广告SDK初始化失败");
                callback.onInitializeFailed("unknown");
            }
        });
    }

    @Override
    public void onMainActivityCreated(Activity mainActivity) {
        mActivity = mainActivity;
    }

    /**
     * A ready ad is left alone so it is not discarded; only a worker that is not ready is recycled
     * and loaded again. Errors are logged and not reported to any listener.
     */
    @Override
    public void preloadRewardVideoAd() {
        // 尚未创建加载对象时先创建并加载
        if (mRewardVideoAdWorker == null) {
            createRewardVideoAdWorker();
            return;
        }

        if (!mRewardVideoAdWorker.isReady()) {
            // 未就绪时先回收再重新加载
            try {
                mRewardVideoAdWorker.recycle();
                mRewardVideoAdWorker.load();
            } catch (Exception e) {
                Logger.e(TAG,
                        "加载激励视频广告失败");
            }
        }
    }

    @Override
    public void preloadInterstitialAd() {
        // Creation silently does nothing while no activity is set, so this call keeps retrying
        // creation until a worker exists.
        if (mInterstitialAdWorker == null) {
            createInterstitialAdWorker();
            return;
        }

        // Unlike the rewarded path, the try block also covers the isReady call.
        try {
            if (!mInterstitialAdWorker.isReady()) {
                mInterstitialAdWorker.recycle();
                mInterstitialAdWorker.load(mInterstitialPosId);
            }
        } catch (Exception e) {
            Logger.e(TAG,
                    "加载插屏广告失败");
        }
    }

    @Override
    public boolean isRewardVideoAdReady() {
        // False until a preload has created the worker and a load has finished.
        return mRewardVideoAdWorker != null && mRewardVideoAdWorker.isReady();
    }

    @Override
    public void showRewardVideoAd(int adId,
                                  RewardVideoAdListenerAdapter listener) {
        // The adapter is stored even when nothing is shown; if the worker is missing or not ready,
        // no callback fires, so callers should check isRewardVideoAdReady first.
        mRewardVideoAdListenerAdapter = listener;

        if (mRewardVideoAdWorker != null && mRewardVideoAdWorker.isReady()) {
            try {
                mRewardVideoAdWorker.show();
            } catch (Exception e) {
                Logger.e(TAG,
                        "展示激励视频广告失败");
            }
        }
    }

    @Override
    public void showInterstitialAd(InterstitialAdListenerAdapter listener) {
        mInterstitialAdListenerAdapter = listener;

        // Unlike the rewarded path, show is attempted whenever a worker exists, with no readiness
        // check; exceptions are only logged.
        if (mInterstitialAdWorker != null) {
            try {
                mInterstitialAdWorker.show();
            } catch (Exception e) {
                Logger.e(TAG,
                        "展示插屏广告失败");
            }
        }
    }

    /**
     * The null guard lets this method be called more than once safely. The listener is set before
     * load so load events reach mRewardVideoAdListener. If the factory throws, the field stays
     * null and the next preload tries again; if setListener or load throws, the worker is kept and
     * later preloads reload it.
     */
    private void createRewardVideoAdWorker() {
        if (mRewardVideoAdWorker != null) {
            return;
        }

        try {
            mRewardVideoAdWorker = AdWorkerFactory.getRewardVideoAdWorker(
                        mContext,
                        mRewardVideoPosId,
                        AdType.AD_REWARDED_VIDEO
            );

            mRewardVideoAdWorker.setListener(mRewardVideoAdListener);
            mRewardVideoAdWorker.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning without a worker when there is no activity leaves the field null, so
     * preloadInterstitialAd calls this again later.
     */
    private void createInterstitialAdWorker() {
        if (mInterstitialAdWorker != null) {
            return;
        }

        if (mActivity == null) {
            return;
        }

        try {
            // Here the listener is passed to the factory at creation, not set afterwards, and the
            // position id is passed to load rather than to the factory.
            mInterstitialAdWorker =
                    AdWorkerFactory.getAdWorker(mContext,
                            (ViewGroup) mActivity.getWindow().getDecorView(),
                            mInterstitialAdListener, AdType.AD_INTERSTITIAL);
            mInterstitialAdWorker.load(mInterstitialPosId);
        } catch (Exception e) {
            Log.e(TAG,
                    "创建小米插屏广告加载对象失败");
        }
    }

    /**
     * Load success and failure are only logged; showing, clicks, completion and closing are
     * forwarded and tagged with AdPlatform.MI. The null checks cover events that arrive before any
     * show call.
     */
    private final MiVideoAdListenerAdapter mRewardVideoAdListener =
            new MiVideoAdListenerAdapter() {
        @Override
        public void onAdFailed(String errorMessage) {
            Logger.d(TAG,
                    "激励视频广告加载失败：error = " + errorMessage);
        }

        @Override
        public void onAdLoaded(int expireTime) {
            Logger.d(TAG,
                    "激励视频广告加载成功");
        }

        @Override
        public void onAdPresent() {
            Logger.d(TAG, "激励视频广告曝光");

            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewardVideoAdShowed(
                        AdPlatform.MI);
            }
        }

        @Override
        public void onAdClick() {
            Logger.d(TAG, "激励视频广告点击");

            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewardVideoAdClicked(
                        AdPlatform.MI);
            }
        }

        @Override
        public void onVideoComplete() {
            Logger.d(TAG, "激励视频广告播放完成");

            if (mRewardVideoAdListenerAdapter != null) {
                // On completion, onRewarded is called before onRewardedVideoCompleted; if the
                // video is dismissed before it completes, only onRewardVideoAdClosed is sent.
                mRewardVideoAdListenerAdapter.onRewarded();
                mRewardVideoAdListenerAdapter.onRewardedVideoCompleted(
                        AdPlatform.MI);
            }
        }

        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "激励视频广告关闭");

            if (mRewardVideoAdListenerAdapter != null) {
                mRewardVideoAdListenerAdapter.onRewardVideoAdClosed();
            }
        }
    };

    /**
     * This mirrors the rewarded listener without video callbacks; dismissal maps to
     * onInterstitialAdClose.
     */
    private final MiAdListenerAdapter mInterstitialAdListener = new MiAdListenerAdapter() {
        @Override
        public void onAdFailed(String errorMessage) {
            Logger.d(TAG,
                    "插屏广告加载失败：error = " + errorMessage);
        }

        @Override
        public void onAdLoaded(int expireTime) {
            Logger.d(TAG,
                    "插屏广告加载成功");
        }

        @Override
        public void onAdPresent() {
            Logger.d(TAG, "插屏广告曝光");

            if (mInterstitialAdListenerAdapter != null) {
                mInterstitialAdListenerAdapter.onInterstitialAdShowed(
                        AdPlatform.MI);
            }
        }

        @Override
        public void onAdClick() {
            Logger.d(TAG, "插屏广告点击");

            if (mInterstitialAdListenerAdapter != null) {
                mInterstitialAdListenerAdapter.onInterstitialAdClicked(
                        AdPlatform.MI);
            }
        }

        @Override
        public void onAdDismissed() {
            Logger.d(TAG, "插屏广告界面关闭");

            if (mInterstitialAdListenerAdapter != null) {
                mInterstitialAdListenerAdapter.onInterstitialAdClose();
            }
        }
    };
}
