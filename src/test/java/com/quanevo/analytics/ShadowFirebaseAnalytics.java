/*
 * A Robolectric shadow of FirebaseAnalytics that appends every logEvent call to a static list and
 * then runs the real logEvent, so tests can check which events the app sent and with what params.
 */
package com.quanevo.analytics;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

// Records each event that the app hands to Firebase Analytics, then hands it on to the real logEvent
@Implements(FirebaseAnalytics.class)
public class ShadowFirebaseAnalytics {
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Static and shared across tests; nothing here clears it, so a test has to clear it itself.
     * Writes are synchronized on the list.
     */
    public static final List<Event> logged = new ArrayList<Event>();

    @RealObject
    private FirebaseAnalytics realAnalytics;

    @Implementation
    protected void logEvent(String name, Bundle params) {
        synchronized (logged) {
            logged.add(new Event(name, params));
        }
        // @Direct calls the real method past this shadow, which would otherwise be called again
        // and loop.
        reflector(FirebaseAnalyticsReflector.class, realAnalytics).logEvent(name, params);
    }

    @ForType(FirebaseAnalytics.class)
    interface FirebaseAnalyticsReflector {
        @Direct
        void logEvent(String name, Bundle params);
    }
}
