package com.quanevo.analytics;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Firebase services shared by the app; set up by AnalyticsWrapper.init
public class FirebaseWrapper {
    /**
     * Null until AnalyticsWrapper.init sets it.
     */
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;
}
