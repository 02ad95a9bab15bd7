/*
 * Stand-in for the Mimo ad SDK (see MimoSdk): every load succeeds at once, and a show of a loaded
 * ad plays it through (a reward video to its end) and closes it, with no view and no network.
 */
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.xiaomi.ad.common.pojo.AdType;

public final class AdWorkerFactory {

    public static IRewardVideoAdWorker getRewardVideoAdWorker(Context context, String posId, AdType type) {
        return new Worker(null);
    }

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener,
                                        AdType type) {
        return new Worker(listener);
    }

    private static final class Worker implements IAdWorker, IRewardVideoAdWorker {

        private static final int EXPIRE_TIME = 30 * 60 * 1000;

        private MimoAdListener listener;
        private boolean ready;

        Worker(MimoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void setListener(MimoRewardVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void load(String posId) {
            load();
        }

        @Override
        public void load() {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded(EXPIRE_TIME);
            }
        }

        @Override
        public void show() {
            if (!ready) {
                return;
            }
            ready = false;
            listener.onAdPresent();
            if (listener instanceof MimoRewardVideoListener) {
                ((MimoRewardVideoListener) listener).onVideoStart();
                ((MimoRewardVideoListener) listener).onVideoComplete();
            }
            listener.onAdDismissed();
        }

        @Override
        public void recycle() {
            ready = false;
        }
    }

}
