/* Stand-in for the Mimo ad SDK (see com.miui.zeus.mimo.sdk.MimoSdk). */
package com.xiaomi.ad.common.pojo;

public enum AdType {

    AD_REWARDED_VIDEO, AD_INTERSTITIAL

}
