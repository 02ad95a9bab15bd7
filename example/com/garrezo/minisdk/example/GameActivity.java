/*
 * Connects a game's activity to the SDK: on creation it initialises SdkCore with the application
 * context, hands it this activity and has it ask for permissions, and it passes the permission
 * dialog's result on to SdkCore unchanged, after the platform's own handling.
 */
package com.garrezo.minisdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.garrezo.minisdk.core.SdkCore;

/**
 * A game's main activity: the calls a game makes to the SDK.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkCore.getInstance().init(getApplicationContext());
        SdkCore.getInstance().onActivityCreated(this);
        SdkCore.getInstance().requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
