/*
 * Static shortcut to the context stored by SdkCore.init; it is null before init runs.
 */
package com.garrezo.minisdk.core;

import android.content.Context;

public final class ContextProvider {

    public static Context getContext() {
        return SdkCore.getInstance().getContext();
    }

}
