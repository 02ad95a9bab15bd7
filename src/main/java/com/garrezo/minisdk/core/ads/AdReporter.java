/*
 * Reports ad events to the API without waiting on results. Each method builds one request from the
 * platform's numeric value and the type name from AdTypeMapper, then enqueues it with a shared
 * callback that ignores both success and error, so failed reports are simply dropped.
 */
package com.garrezo.minisdk.core.ads;

import com.garrezo.minisdk.net.ApiClient;
import com.garrezo.minisdk.net.ResponseCallback;

public class AdReporter {

    /**
     * Holds no state, so one instance serves every request.
     */
    public static final ResponseCallback<Void> emptyCallback = new ResponseCallback<Void>() {

        @Override
        public void onSuccess(Void response) {
        }

        @Override
        public void onError(String message) {
        }
    };

    public static void reportRewardVideoUnavailable() {
        ApiClient.getApiService().reportAdUnavailable(AdTypeMapper.getTypeName(AdType.REWARDED)).enqueue(emptyCallback);
    }

    public static void reportRewardVideoCompleted(int adPlatform) {
        ApiClient.getApiService().reportRewardCompleted(adPlatform, AdTypeMapper.getTypeName(AdType.REWARDED)).enqueue(emptyCallback);
    }

    public static void reportAdClick(int adPlatform, AdType type) {
        ApiClient.getApiService().reportAdClick(adPlatform, AdTypeMapper.getTypeName(type)).enqueue(emptyCallback);
    }

    /**
     * source is the ad id for rewarded shows and 0 for interstitials, as passed by
     * AdLoaderManager.
     */
    public static void reportAdShow(int adPlatform, AdType type, int source) {
        ApiClient.getApiService().reportAdShow(adPlatform, AdTypeMapper.getTypeName(type), source).enqueue(emptyCallback);
    }

}
