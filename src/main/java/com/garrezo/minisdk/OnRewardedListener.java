package com.garrezo.minisdk;

/**
 * Told once the player has watched a reward video to the end.
 */
public interface OnRewardedListener {

    /**
     * SdkCoreTest expects exactly one call for one completed show.
     */
    void onRewarded();

}
