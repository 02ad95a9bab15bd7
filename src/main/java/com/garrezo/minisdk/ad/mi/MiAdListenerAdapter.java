package com.garrezo.minisdk.ad.mi;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;

/**
 * Gives empty defaults for Mimo's ad callbacks so subclasses only override the events they use.
 */
public abstract class MiAdListenerAdapter implements MimoAdListener {
    /**
     * Failures are ignored unless a subclass overrides this, so loaders that care must.
     */
    @Override
    public void onAdFailed(String errorMessage) {}

    @Override
    public void onAdLoaded(int expireTime) {}

    @Override
    public void onAdPresent() {}

    @Override
    public void onAdClick() {}

    @Override
    public void onAdDismissed() {}
}
