/*
 * Turns activity lifecycle calls into Firebase Analytics events: a screen view when an activity is
 * ready, an app open when it was started with a data URI, and a user engagement event with the
 * foreground time when it pauses or shuts down. init must run before any other call, because every
 * event ends in sendEvent, which uses the instance that init stores. The resume time is one static
 * value shared by all activities, set by onResume and cleared by endEngagement.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

// The app's analytics: events go to Firebase Analytics
public class AnalyticsWrapper {
    private static FirebaseAnalytics sFirebaseAnalytics;
    /**
     * Elapsed-realtime milliseconds of the last onResume; 0 means no engagement is open, so a
     * second pause without a resume in between sends nothing.
     */
    private static long sResumedAt = 0;

    public static void init(Application application) {
        sFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        // Also stores the Remote Config instance in FirebaseWrapper's static field for the rest of
        // the app.
        FirebaseWrapper.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public static void activityIsReady(Activity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("screen_name", activity.getClass().getSimpleName());
        params.put("screen_class", activity.getClass().getName());
        sendEvent(activity, "screen_view", params);
    }

    // the link that the activity was opened with, if any
    public static void requestDeepLink(Activity activity) {
        Uri link = activity.getIntent() == null ? null : activity.getIntent().getData();
        if (link == null) return;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("link", link.toString());
        sendEvent(activity, "app_open", params);
    }

    public static void onResume(Activity activity) {
        sResumedAt = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        endEngagement(activity);
    }

    public static void shutdown(Activity activity) {
        endEngagement(activity);
    }

    // time in the foreground since the last resume
    private static void endEngagement(Activity activity) {
        if (sResumedAt == 0) return;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Example: resumed at 5000 and paused at 12500 gives 7500; the value is reset to 0 right
        // after, so a shutdown that follows onPause does not report the same span twice.
        params.put("engagement_time_msec", SystemClock.elapsedRealtime() - sResumedAt);
        sResumedAt = 0;
        sendEvent(activity, "user_engagement", params);
    }

    public static void sendEvent(Context context, String name, HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            Object value = param.getValue();
            // Integer and Long become long params; any other Number (Float, Double, Short and so
            // on) becomes a double; everything else, null included, becomes its String.valueOf
            // text, so a null value arrives as the string "null".
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(param.getKey(), ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(param.getKey(), ((Number) value).doubleValue());
            } else {
                bundle.putString(param.getKey(), String.valueOf(value));
            }
        }
        sFirebaseAnalytics.logEvent(name, bundle);
    }
}
