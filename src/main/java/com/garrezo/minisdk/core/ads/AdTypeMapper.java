/*
 * Maps each AdType to the type string the reporting API expects.
 */
package com.garrezo.minisdk.core.ads;

public class AdTypeMapper {


    public static String getTypeName(AdType type) {
        switch (type) {
            case INTERSTITIAL:
                return "interaction";

            case REWARDED:
                return "rewardVideo";

            // Not reached for the two current constants; a null type throws at the switch before
            // getting here.
            default:
                return null;
        }
    }

}
