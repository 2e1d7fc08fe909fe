/*
 * Application subclass that hands itself to the AcehandSDK singleton on creation, before any
 * activity starts.
 */
package com.dx.swzg;

import android.app.Application;

import com.lanrenia.sdk.api.AcehandSDK;

public class DxApplication extends Application {
    private static final String Tag = "DxApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        AcehandSDK.getInstance().onApplicationCreate(this);
    }
}
