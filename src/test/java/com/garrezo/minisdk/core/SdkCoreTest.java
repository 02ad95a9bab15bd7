/*
 * Tests SdkCore under Robolectric against the StandInServer. Each test writes a fresh manifest
 * meta-data Bundle, clears the SDK's static singletons and caches as a new process would, and
 * stops the server afterwards. Requests are checked by waiting on the server for a path and
 * reading the parameters it got, including those the interceptor adds. idle moves the main
 * looper's clock, so the play-time tests control the time the stats service reads, and they create
 * and destroy that service by hand since Robolectric only records starts and stops.
 */
package com.garrezo.minisdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.core.ads.AdLoaderManager;
import com.garrezo.minisdk.device.DeviceInfo;
import com.garrezo.minisdk.internal.stats.PlayDurationStatsService;
import com.garrezo.minisdk.net.ApiClient;
import com.garrezo.minisdk.server.StandInServer;
import com.garrezo.minisdk.user.UserService;
import com.garrezo.minisdk.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    private StandInServer server;
    private Application app;
    /**
     * Kept as a field so a test can remove a key before init reads it.
     */
    private Bundle metaData;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        app = RuntimeEnvironment.getApplication();
        metaData = new Bundle();
        metaData.putInt("HK_APP_ID", 42);
        metaData.putString("HK_APP_KEY", "key42");
        metaData.putString("HK_SERVER_URL", server.url());
        metaData.putString("HK_MI_APP_ID", "mi2882303761");
        metaData.putString("HK_MI_REWARD_VIDEO_POS_ID", "reward-pos");
        metaData.putString("HK_MI_INTERSTITIAL_POS_ID", "interstitial-pos");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // Without this, singletons built in an earlier test would carry its context, server URL
        // and ids into the next one.
        newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The SDK's singletons and caches start empty, as in a new process. */
    private static void newProcess() {
        // Every cache must be cleared here; one left out keeps a value from the last test, such as
        // an apiService still pointing at the last test's server.
        SdkCore.instance = null;
        UserService.instance = null;
        AdLoaderManager.instance = null;
        AdStateNotifier.instance = null;
        ApiClient.apiService = null;
        AppConfig.appId = 0;
        AppConfig.appKey = null;
        DeviceInfo.cachedImei = null;
        DeviceInfo.cachedAndroidId = null;
    }

    /**
     * Turns the callback into a return value: the uid, "failed" from onFailed, or null when
     * nothing answers within five seconds.
     */
    private static String fetchInfo() throws InterruptedException {
        BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        SdkCore.getInstance().fetchInfo(new ResultCallback<String>() {
            @Override
            public void onSucceed(String uid) {
                answer.add(uid);
            }

            @Override
            public void onFailed() {
                answer.add("failed");
            }
        });
        return answer.poll(5, TimeUnit.SECONDS);
    }

    private Map<String, String> one(String path) throws InterruptedException {
        List<StandInServer.Received> got = server.await(path, 1);
        // The path is the assertion's message, so a failure names the endpoint.
        assertEquals(path, 1, got.size());
        return got.get(0).params;
    }

    private List<StandInServer.Received> afterAWhile(String path) throws InterruptedException {
        // Gives requests that should not be sent half a second to show up before the server's list
        // for the path is read.
        Thread.sleep(500);
        return server.await(path, 0);
    }

    private Activity activity() {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void freshInstallFetchesUserWithAppAndDeviceFacts() throws Exception {
        // Set before init so the interceptor sends this Android id; no IMEI is set and
        // READ_PHONE_STATE is not granted, so DEFAULT_IMEI is expected.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        SdkCore.getInstance().init(app);
        String uid = fetchInfo();

        StandInServer.Received request = server.await("user/new", 1).get(0);
        assertEquals(android.os.Build.BRAND, request.params.get("brand"));
        assertEquals("42", request.params.get("appId"));
        assertEquals("key42", request.params.get("appKey"));
        assertEquals(DeviceInfo.DEFAULT_IMEI, request.params.get("imei"));
        assertEquals("a1b2c3", request.params.get("androidId"));
        // A fresh install has no uid yet, so none goes on user/new.
        assertNull(request.params.get("uid"));
        assertEquals(DeviceInfo.getUserAgent(app), request.userAgent);
        assertNotNull(uid);
        assertEquals(uid, Preferences.getString(UserService.UID_KEY));
        String token = Preferences.getString(UserService.TOKEN_KEY);
        assertNotNull(token);
        // The token is stored but must not reach the log; ShadowLog holds the messages logged
        // through Log.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void nextStartAnswersStoredUidAndLogsIn() throws Exception {
        SdkCore.getInstance().init(app);
        String uid = fetchInfo();
        // Clears the singletons but not the SharedPreferences, which is how the next start finds
        // the stored uid.
        newProcess();

        SdkCore.getInstance().init(app);
        // Known at once, before the server could answer.
        assertEquals(uid, UserService.currentUid());
        assertEquals(uid, fetchInfo());
        // The stored uid goes to user/login as a form field.
        assertEquals(uid, one("user/login").get("uid"));
    }

    @Test
    public void serverDownAnswersFailed() throws Exception {
        // With the server stopped every call fails, so fetchInfo answers failed and no uid is
        // stored.
        server.stop();
        SdkCore.getInstance().init(app);
        assertEquals("failed", fetchInfo());
        assertNull(Preferences.getString(UserService.UID_KEY));
    }

    @Test
    public void permissionsGrantedActivatesOnce() throws Exception {
        SdkCore sdk = SdkCore.getInstance();
        sdk.init(app);
        Activity activity = activity();
        sdk.requestPermissions(activity);
        // 233 is the request code the SDK uses for its permission dialog;
        // onRequestPermissionsResult is called with it below.
        assertEquals(233, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        // Both grants and the IMEI are set before the result is passed on, so activation sends the
        // real IMEI.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "867530900000001");
        sdk.onRequestPermissionsResult(233, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Map<String, String> activation = one("device/activate");
        assertEquals("867530900000001", activation.get("imei"));
        assertEquals("42", activation.get("appId"));
        assertEquals("key42", activation.get("appKey"));

        // Waits up to five seconds for the ACTIVATED_KEY flag stored after a successful
        // activation, then passes the same result again: no second device/activate may follow.
        long end = System.currentTimeMillis() + 5000;
        while (!Preferences.getBoolean(Activation.ACTIVATED_KEY, false) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        sdk.onRequestPermissionsResult(233, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, afterAWhile("device/activate").size());

        // Granted already: nothing more is asked.
        Activity next = activity();
        sdk.requestPermissions(next);
        assertNull(shadowOf(next).getLastRequestedPermission());
    }

    @Test
    public void cancelledPermissionDialogStillActivates() throws Exception {
        SdkCore sdk = SdkCore.getInstance();
        sdk.init(app);
        // Empty arrays are what Android passes when the dialog is cancelled; activation still goes
        // out, with the default IMEI.
        sdk.onRequestPermissionsResult(233, new String[0], new int[0]);
        assertEquals(DeviceInfo.DEFAULT_IMEI, one("device/activate").get("imei"));
    }

    @Test
    public void rewardVideoRewardsReportsAndReloads() throws Exception {
        SdkCore sdk = SdkCore.getInstance();
        sdk.init(app);
        sdk.onActivityCreated(activity());
        // The Mimo worker here loads at once, so the reward video is ready right after the
        // activity is handed over.
        assertTrue(sdk.isRewardVideoReady());

        // A one-element array, since the lambda can change a captured array's contents but not a
        // local int.
        int[] rewards = {0};
        sdk.showRewardVideo(7, () -> rewards[0]++);
        // The worker plays the video to its end inside show, so the reward has come by the time
        // showRewardVideo returns.
        assertEquals(1, rewards[0]);
        Map<String, String> show = one("ad/show");
        assertEquals("7", show.get("source"));
        assertEquals("rewardVideo", show.get("type"));
        // 1 is AdPlatform.MI's value.
        assertEquals("1", show.get("platform"));
        assertEquals("rewardVideo", one("ad/complete").get("type"));
        // Ready again, so a new reward video was loaded after the one shown closed.
        assertTrue(sdk.isRewardVideoReady());
    }

    @Test
    public void interstitialPreloadedWhenActivityCameFirstAndReloadedOnClose() throws Exception {
        SdkCore sdk = SdkCore.getInstance();
        // The activity comes before init here, the order this test covers.
        sdk.onActivityCreated(activity());
        sdk.init(app);
        assertTrue(sdk.isRewardVideoReady());

        sdk.showInterstitial();
        // The second show sends a report only if an interstitial was loaded again after the first
        // one closed.
        sdk.showInterstitial();
        List<StandInServer.Received> shows = server.await("ad/show", 2);
        assertEquals(2, shows.size());
        // The second ad/show is the interstitial's, with type interaction and source 0.
        assertEquals("interaction", shows.get(1).params.get("type"));
        assertEquals("0", shows.get(1).params.get("source"));
    }

    @Test
    public void autoPreloadOffLoadsNoInterstitialAtStart() throws Exception {
        SdkCore sdk = SdkCore.getInstance();
        sdk.init(app);
        // Turned off after init and before the activity is handed over, so no interstitial is
        // loaded and the show sends no ad/show.
        sdk.setAutoPreload(false);
        sdk.onActivityCreated(activity());
        assertTrue(sdk.isRewardVideoReady());

        sdk.showInterstitial();
        assertEquals(0, afterAWhile("ad/show").size());
    }

    @Test
    public void noAdPlatformReportsRewardVideoUnavailable() throws Exception {
        // FACTORY_CLASSES is a shared static array, so the Mi entry is swapped only during init
        // and put back in finally, keeping later tests on the Mi factory.
        String mi = AdLoaderManager.FACTORY_CLASSES[0];
        AdLoaderManager.FACTORY_CLASSES[0] = "com.garrezo.minisdk.ad.none.NoAdLoaderFactory";
        try {
            SdkCore.getInstance().init(app);
        } finally {
            AdLoaderManager.FACTORY_CLASSES[0] = mi;
        }
        SdkCore.getInstance().onActivityCreated(activity());
        assertEquals(false, SdkCore.getInstance().isRewardVideoReady());
        // Without a reward video the SDK reports ad/unavailable with type rewardVideo.
        assertEquals("rewardVideo", one("ad/unavailable").get("type"));
    }

    @Test
    public void missingInterstitialPosIdStopsInit() {
        // Removed from the Bundle the package manager hands back, before init reads it.
        metaData.remove("HK_MI_INTERSTITIAL_POS_ID");
        try {
            SdkCore.getInstance().init(app);
            // Reached only if init returns without throwing.
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("HK_MI_INTERSTITIAL_POS_ID"));
        }
    }

    @Test
    public void playTimeLeavesOutTheAdOnScreen() throws Exception {
        SdkCore sdk = SdkCore.getInstance();
        sdk.init(app);
        // init asked the system to start the stats service; the test creates it from the recorded
        // intent.
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<PlayDurationStatsService> service =
                Robolectric.buildService(PlayDurationStatsService.class, started).create();
        // Worked: 20 s are counted before ensureStatsService, the 15 s until notifyDismissed are
        // left out, then 10 s more; the 45 s stay under one interval, so onDestroy's report sends
        // 20 + 10 = 30.
        idle(20);
        sdk.ensureStatsService();
        // Not among the running services, so it is started again.
        assertNotNull(shadowOf(app).getNextStartedService());
        idle(15);
        sdk.notifyDismissed();
        idle(10);
        sdk.stopStats();
        // stopStats must stop the very service that init started.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();

        assertEquals("30", one("stats/duration").get("seconds"));
    }

    @Test
    public void playTimeIsReportedEachInterval() throws Exception {
        SdkCore.getInstance().init(app);
        Robolectric.buildService(PlayDurationStatsService.class, shadowOf(app).getNextStartedService()).create();
        // Exactly one interval, so the report task runs once and sends all 60 counted seconds.
        idle(PlayDurationStatsService.REPORT_INTERVAL_MS / 1000);
        assertEquals(String.valueOf(PlayDurationStatsService.REPORT_INTERVAL_MS / 1000),
                one("stats/duration").get("seconds"));
    }

    /**
     * Runs the paused main looper forward by the given seconds, moving SystemClock too.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
