/*
 * Application subclass that stores itself in a static field for getApp, then on creation starts
 * the analytics wrapper and Flurry with verbose logging, uncaught-exception capture and a
 * 10-second session continuation window.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsWrapper;
import com.flurry.android.FlurryAgent;

public class App extends MultiDexApplication
{
    protected static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {

        // Assigned before super.onCreate, so getApp already returns this instance to anything the
        // base start-up reaches.
        app = this;

        super.onCreate();
        Log.d("App", "onCreate");

        // Analytics
        AnalyticsWrapper.init(this);

        // Flurry
        new FlurryAgent.Builder()
            .withLogEnabled(true)
            .withCaptureUncaughtExceptions(true)
            .withContinueSessionMillis(10000)
            .withLogLevel(Log.VERBOSE)
            .build(this, "YOUR_FLURRY_API_KEY");
    }
}
