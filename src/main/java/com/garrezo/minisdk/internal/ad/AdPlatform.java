package com.garrezo.minisdk.internal.ad;

/**
 * Ad platforms, with the number that reports send to the server.
 */
public enum AdPlatform {

    /**
     * The server gets 1 in the platform field; SdkCoreTest expects it.
     */
    MI(1);

    private final int value;

    AdPlatform(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
