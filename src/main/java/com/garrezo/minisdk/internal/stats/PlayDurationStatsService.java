/*
 * Keeps play time in two fields: countedMs, the milliseconds already counted, and playingSince,
 * the clock reading from which the running stretch is measured while no ad is shown. update closes
 * the running stretch when an ad appears and opens a new one when it goes. report folds the
 * running stretch in, sends whole seconds and keeps the remainder. Counting begins in onCreate,
 * and onDestroy removes the repeating task and the observer before its last report.
 */
package com.garrezo.minisdk.internal.stats;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.garrezo.minisdk.core.AdStateNotifier;
import com.garrezo.minisdk.core.ads.AdReporter;
import com.garrezo.minisdk.net.ApiClient;

import java.util.Observable;
import java.util.Observer;

/**
 * Counts play time while it runs, paused while AdStateNotifier says an ad is on screen, and sends
 * the counted seconds to the server every REPORT_INTERVAL_MS and the rest when it stops.
 */
public class PlayDurationStatsService extends Service implements Observer {

    public static final long REPORT_INTERVAL_MS = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            report();
            // Reposts itself, so reports repeat every interval until onDestroy removes the task.
            handler.postDelayed(this, REPORT_INTERVAL_MS);
        }
    };

    private long countedMs;
    private long playingSince;
    private boolean adShown;

    public static void start(Context context) {
        context.startService(new Intent(context, PlayDurationStatsService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, PlayDurationStatsService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playingSince = SystemClock.elapsedRealtime();
        AdStateNotifier.getInstance().addObserver(this);
        handler.postDelayed(reportTask, REPORT_INTERVAL_MS);
    }

    @Override
    public void update(Observable observable, Object state) {
        // The state is compared as an Integer; the adShown checks make a repeated 1 or -1 do
        // nothing, so no stretch is counted twice or restarted.
        if (Integer.valueOf(1).equals(state) && !adShown) {
            countedMs += SystemClock.elapsedRealtime() - playingSince;
            adShown = true;
        } else if (Integer.valueOf(-1).equals(state) && adShown) {
            playingSince = SystemClock.elapsedRealtime();
            adShown = false;
        }
    }

    private void report() {
        if (!adShown) {
            long now = SystemClock.elapsedRealtime();
            countedMs += now - playingSince;
            playingSince = now;
        }
        // Example: countedMs of 30500 sends 30 and keeps 500 for the next report; less than a
        // second sends nothing.
        long seconds = countedMs / 1000;
        if (seconds > 0) {
            countedMs -= seconds * 1000;
            ApiClient.getApiService().reportPlayDuration(seconds).enqueue(AdReporter.emptyCallback);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(reportTask);
        AdStateNotifier.getInstance().deleteObserver(this);
        report();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
