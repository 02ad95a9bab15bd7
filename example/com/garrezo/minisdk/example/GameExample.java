/*
 * Runs one whole game session under Robolectric against a local StandInServer. It writes the
 * manifest meta-data the SDK reads, starts GameActivity, grants the permissions it asked for and
 * creates the stats service the SDK asked the system to start. It then fetches the user id, shows
 * a reward video and an interstitial, and moves the main looper's clock through a minute of play.
 * Finally it stops the stats and prints every request the server got, once the expected ones have
 * arrived.
 */
package com.garrezo.minisdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garrezo.minisdk.ResultCallback;
import com.garrezo.minisdk.core.SdkCore;
import com.garrezo.minisdk.internal.stats.PlayDurationStatsService;
import com.garrezo.minisdk.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs GameActivity under Robolectric, which plays the host (the device, the player and the
 * system), against the server stand-in: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer server = new StandInServer();
        Application app = RuntimeEnvironment.getApplication();

        // The game's manifest meta-data.
        Bundle metaData = new Bundle();
        metaData.putInt("HK_APP_ID", 1001);
        metaData.putString("HK_APP_KEY", "example-key");
        metaData.putString("HK_SERVER_URL", server.url());
        metaData.putString("HK_MI_APP_ID", "mi2882303761");
        metaData.putString("HK_MI_REWARD_VIDEO_POS_ID", "example-reward-pos");
        metaData.putString("HK_MI_INTERSTITIAL_POS_ID", "example-interstitial-pos");
        // Robolectric's package manager hands out its own mutable package info, so the metaData
        // set here is what MetaUtils later reads with GET_META_DATA.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        // The device's IMEI; the host starts the game, the player grants what it asks, the system
        // creates the service.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "867530900000001");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // An all-zero int array means every permission was granted, since PERMISSION_GRANTED is 0.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // Robolectric only records a started service and does not create it, so the service is
        // built from that start intent and create runs its onCreate, which starts the play clock.
        ServiceController<PlayDurationStatsService> stats = Robolectric.buildService(
                PlayDurationStatsService.class, shadowOf(app).getNextStartedService()).create();

        SdkCore sdk = SdkCore.getInstance();
        BlockingQueue<String> uid = new ArrayBlockingQueue<>(1);
        sdk.fetchInfo(new ResultCallback<String>() {
            @Override
            public void onSucceed(String result) {
                uid.add(result);
            }

            @Override
            public void onFailed() {
                uid.add("(failed)");
            }
        });
        // poll gives null when no answer arrives within five seconds.
        System.out.println("uid: " + uid.poll(5, TimeUnit.SECONDS));
        System.out.println("reward video ready: " + sdk.isRewardVideoReady());
        sdk.showRewardVideo(1, () -> System.out.println("reward: the player earned it"));
        sdk.showInterstitial();

        // A minute of play, 20 seconds of it with an ad on screen.
        idle(30);
        sdk.ensureStatsService();
        idle(20);
        sdk.notifyDismissed();
        // The three idles add up to REPORT_INTERVAL_MS after the service was created, so its
        // interval report falls due here; onDestroy then sends only a leftover of a second or
        // more.
        idle(10);
        sdk.stopStats();
        stats.destroy();

        // Waits for the requests that the calls above send, by path and count: one play-time
        // report, one reward completion, one activation, and a show each for the reward video and
        // the interstitial.
        server.await("stats/duration", 1);
        server.await("ad/complete", 1);
        server.await("device/activate", 1);
        server.await("ad/show", 2);
        for (StandInServer.Received request : server.received()) {
            System.out.println("server got: " + request);
        }
        server.stop();
    }

    /**
     * The paused main looper runs nothing until told; idleFor moves its clock, and SystemClock
     * with it, forward and runs every task due by then.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

}
