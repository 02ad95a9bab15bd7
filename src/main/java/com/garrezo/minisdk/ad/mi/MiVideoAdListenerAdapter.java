/*
 * Adds empty video start, pause and complete callbacks to MiAdListenerAdapter, so subclasses
 * override only the video events they need.
 */
package com.garrezo.minisdk.ad.mi;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

public abstract class MiVideoAdListenerAdapter
        extends MiAdListenerAdapter
        implements MimoRewardVideoListener {
    @Override
    public void onVideoStart() {}

    @Override
    public void onVideoPause() {}

    @Override
    public void onVideoComplete() {}
}
