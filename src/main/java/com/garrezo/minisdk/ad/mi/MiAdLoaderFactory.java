/*
 * Creates a new package-private MiAdLoader on every create call.
 */
package com.garrezo.minisdk.ad.mi;

import com.garrezo.minisdk.internal.ad.AdLoader;

public class MiAdLoaderFactory implements AdLoader.Factory {
    @Override
    public AdLoader create() {
        return new MiAdLoader();
    }
}
