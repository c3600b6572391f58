package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

// STAND-IN for Firebase Analytics, a service that is not here: it keeps each event that it gets so that a run can read them
public final class FirebaseAnalytics {
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> logged = new ArrayList<Event>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (logged) {
            logged.add(new Event(name, params));
        }
    }
}
