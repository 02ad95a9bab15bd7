/*
 * The two ad formats the SDK shows; AdTypeMapper turns them into server names.
 */
package com.garrezo.minisdk.core.ads;

public enum AdType {

    INTERSTITIAL, REWARDED

}
