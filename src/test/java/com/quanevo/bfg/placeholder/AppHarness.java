/*
 * Base for the Robolectric tests: it builds GameActivity through a controller, drains the main
 * looper, and reads the analytics shadow's event list, the engine's call record and the log.
 * clearRecords runs before each test and may be called again between starts. start, startWithObb
 * and startEngine each build on the one before, and startEngine empties the engine record after
 * the first frame, so later assertions see only calls made after init.
 */
package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quanevo.analytics.ShadowFirebaseAnalytics;

import engine.Engine;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

// Starts the app as Device does and reads what the engine and analytics received
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Each start replaces both fields, so after a second start they refer only to the new
     * activity.
     */
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @Before
    public void clearRecords() {
        Engine.clear();
        // Events and lastEvent lock on the same list, so clearing, reading and the shadow's
        // appends do not interleave.
        synchronized (ShadowFirebaseAnalytics.logged) {
            ShadowFirebaseAnalytics.logged.clear();
        }
    }

    protected GameActivity start() {
        // setup drives the activity through create, start and resume; idle then runs anything
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected GameActivity startWithObb() throws Exception {
        Device.placeMainObb();
        return start();
    }

    // the GL thread: surface, then frames; the engine is initialised on the first one
    protected void startEngine() throws Exception {
        startWithObb();
        Device.playGLThread(activity.mView, 1);
        // Clearing here drops the init frame's calls, so tests see only what follows.
        Engine.clear();
    }

    protected void frame() {
        // The renderer is called directly on the test thread, with null for the GL object.
        activity.mView.m_Render.onDrawFrame(null);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // waits for work on other threads (Volley, AsyncTask) that ends on the main thread
    protected static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times with a 25 ms sleep, about 10 seconds in all, draining the main
        // looper each time; on timeout it just returns, so the caller must assert the outcome.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    protected static boolean logged(String text) {
        // Substring match over every captured log message; items with a null message are skipped.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(text)) return true;
        return false;
    }

    protected static List<String> events() {
        List<String> names = new ArrayList<String>();
        synchronized (ShadowFirebaseAnalytics.logged) {
            for (ShadowFirebaseAnalytics.Event event : ShadowFirebaseAnalytics.logged) names.add(event.name);
        }
        return names;
    }

    protected static ShadowFirebaseAnalytics.Event lastEvent(String name) {
        ShadowFirebaseAnalytics.Event found = null;
        synchronized (ShadowFirebaseAnalytics.logged) {
            // The loop keeps overwriting found, so the latest matching event wins and null means
            // none matched.
            for (ShadowFirebaseAnalytics.Event event : ShadowFirebaseAnalytics.logged) if (event.name.equals(name)) found = event;
        }
        return found;
    }

    // what the engine got as messages on the next frame
    protected List<String> messagesOnNextFrame() {
        // Cleared first so only this frame's calls are collected.
        Engine.clear();
        frame();
        List<String> messages = new ArrayList<String>();
        // The prefix also matches onMessage1 and onMessage2.
        for (String call : Engine.calls()) if (call.startsWith("onMessage")) messages.add(call);
        return messages;
    }
}
