/* Stand-in for the Mimo ad SDK (see MimoSdk). */
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {

    boolean isReady();

    void load(String posId);

    void show();

    void recycle();

}
