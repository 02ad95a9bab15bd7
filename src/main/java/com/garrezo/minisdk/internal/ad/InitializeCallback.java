/*
 * Answers AdLoader.initialize: success, or failure with a message.
 */
package com.garrezo.minisdk.internal.ad;

public interface InitializeCallback {

    void onInitializeSucceed();

    void onInitializeFailed(String errorMessage);

}
