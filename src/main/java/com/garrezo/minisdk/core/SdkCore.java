/*
 * Entry point for the SDK. init stores the context, then starts the user service, the ad loader
 * manager and the play-duration stats service, and activates the device below Android Q when
 * phone-state permission is already held. Ad calls are forwarded to AdLoaderManager. Permission
 * results come back through onRequestPermissionsResult, which caches the IMEI and retries
 * activation. ensureStatsService and notifyDismissed broadcast ad state through AdStateNotifier,
 * and ensureStatsService also restarts the stats service when it is not listed as running.
 */
package com.garrezo.minisdk.core;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import com.garrezo.minisdk.OnRewardedListener;
import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.core.ads.AdLoaderManager;
import com.garrezo.minisdk.user.UserService;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.internal.stats.PlayDurationStatsService;
import com.garrezo.minisdk.util.Logger;
import com.garrezo.minisdk.util.PermissionsUtils;

import java.util.List;

public class SdkCore {

    public static final String TAG = "GarreZoPlatformAds";

    public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    public Context context;

    public static SdkCore instance;

    /**
     * Double-checked creation, so concurrent first callers end up sharing one instance.
     */
    public static SdkCore getInstance() {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new SdkCore();
                }
            }
        }
        return instance;
    }

    /**
     * Call this before stopStats or ensureStatsService; ensureStatsService dereferences the stored
     * context directly.
     */
    public void init(Context context) {
        this.context = context;
        Logger.d(TAG, "ua = " + DeviceInfo.getUserAgent(context));

        UserService.getInstance().init();
        AdLoaderManager.getInstance().init(context);
        // From Android Q on, nothing is activated here. Below Q, activation needs phone-state
        // permission already granted; otherwise it waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (PermissionsUtils.hasPermissions(context, PERMISSION_READ_PHONE_STATE)) {
                Activation.activate();
            }
        }
        PlayDurationStatsService.start(context);

    }

    public Context getContext() {
        return context;
    }

    public void fetchInfo(ResultCallback<String> callback) {
        UserService.getInstance().fetchUid(callback);
    }

    public void showInterstitial() {
        AdLoaderManager.getInstance().showInterstitial();
    }

    public void showRewardVideo(OnRewardedListener onRewardedListener) {
        // Uses ad id 0, which the loader receives and which is reported as the show source.
        showRewardVideo(0, onRewardedListener);
    }

    public void showRewardVideo(int adId, OnRewardedListener onRewardedListener) {
        AdLoaderManager.getInstance().showRewardVideo(adId, onRewardedListener);
    }

    public boolean isRewardVideoReady() {
        return AdLoaderManager.getInstance().isRewardVideoReady();
    }

    public void setAutoPreload(boolean interstitialPreloadEnabled) {
        AdLoaderManager.getInstance().setInterstitialPreloadEnabled(interstitialPreloadEnabled);
    }

    public void requestPermissions(Activity activity) {
        String[] permissions;
        // Below Q, phone state and storage are requested; from Q on, only storage is requested. No
        // dialog appears when every permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{PERMISSION_READ_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{PERMISSION_READ_PHONE_STATE, PERMISSION_READ_EXTERNAL_STORAGE};
        }
        if (!PermissionsUtils.hasPermissions(activity, permissions)) {
            // 请求码233，在onRequestPermissionsResult中处理
            ActivityCompat.requestPermissions(activity, permissions, 233);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked, which is phone state only on the pre-Q request; a
        // cancelled dialog delivers empty arrays.
        if (requestCode == 233 && permissions.length > 0 && grantResults.length > 0) {
            if (permissions[0].equals(PERMISSION_READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.d(TAG, "onRequestPermissionsResult: 读取手机imei权限已获取");
                DeviceInfo.cacheImei(this.context);
            }
        }
        // Runs for every result, including other request codes and denials, so activation is tried
        // even without the IMEI. Activation skips the request once its flag is set.
        Activation.activate();
    }

    public void stopStats() {
        PlayDurationStatsService.stop(context);
    }

    public void notifyDismissed() {
        AdStateNotifier.getInstance().notifyDismissed();
    }

    public void ensureStatsService() {
        // Observers learn of the shown ad before the service check.
        AdStateNotifier.getInstance().notifyShown();
        // 检查服务是否已死
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            boolean running = false;
            // At most four running services are returned. If the stats service is not among them,
            // it is treated as stopped and started.
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(4);

            if (services != null) {
                for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                    if (serviceInfo.service.getClassName().equals(PlayDurationStatsService.class.getName())) {
                        running = true;
                    }
                }
            }
            if (!running) {
                PlayDurationStatsService.start(context);
            }
        }
    }

    public void onActivityCreated(Activity activity) {
        // The ad loader needs the activity before it can preload. See
        // AdLoaderManager.onActivityCreated.
        AdLoaderManager.getInstance().onActivityCreated(activity);
    }

}
