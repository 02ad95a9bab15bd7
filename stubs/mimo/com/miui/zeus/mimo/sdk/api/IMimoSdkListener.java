/* Stand-in for the Mimo ad SDK (see MimoSdk). */
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {

    void onSdkInitSuccess();

    void onSdkInitFailed();

}
