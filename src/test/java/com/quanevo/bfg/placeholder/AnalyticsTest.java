/*
 * Checks which analytics events the game sends on the first and later starts, for sendFlurry and
 * JSON calls, on lifecycle changes and for a deep link, by reading the analytics shadow's record
 * through the harness. lastEvent returns null when no event has the name, so a missing event fails
 * these tests with a NullPointerException on params, not with an assertion message.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quanevo.analytics.FirebaseWrapper;
import com.quanevo.analytics.ShadowFirebaseAnalytics;

import org.junit.Test;

import java.util.Arrays;

public class AnalyticsTest extends AppHarness {

    @Test
    public void onlyTheFirstStartSendsFirstRunAndTheDevice() throws Exception {
        assertNotNull(FirebaseWrapper.mFirebaseRemoteConfig);
        start();
        // The first start must log FirstRun carrying version 5 and version name 1.0.5, plus a
        // UserInfo.Device event with the build model.
        Bundle firstRun = lastEvent("FirstRun").params;
        assertEquals(5, firstRun.getLong("version"));
        assertEquals("1.0.5", firstRun.getString("version_name"));
        assertEquals(android.os.Build.MODEL, lastEvent("UserInfo.Device").params.getString("model"));
        assertFalse(events().contains("StopFirstLoad"));

        // Destroying the first activity and clearing the records means that only the second
        // start's events are counted, while state the first start left is expected to carry over,
        // so the second start is not a first run.
        controller.pause().stop().destroy();
        clearRecords();
        start();
        assertFalse(events().contains("FirstRun"));
        assertFalse(events().contains("UserInfo.Device"));
        // the first start never reached the engine's init
        assertTrue(events().contains("StopFirstLoad"));
    }

    @Test
    public void flurryEventsAreAlsoSentAsSelectContent() throws Exception {
        start();
        JProxy.sendFlurry("LevelDone");
        // With a single argument the event name fills item_id, item_category and item_name alike,
        // and content_type is always game; with three arguments, as in Hint, scene, attic, they
        // fill those fields in that order.
        assertEquals(Arrays.asList("LevelDone", "LevelDone", "LevelDone", "game"), fields(lastEvent("select_content")));
        JProxy.sendFlurry("Hint", "scene", "attic");
        assertEquals(Arrays.asList("Hint", "scene", "attic", "game"), fields(lastEvent("select_content")));
    }

    /**
     * Field order is item_id, item_category, item_name, content_type, matching the expected lists
     * above.
     */
    private static java.util.List<String> fields(ShadowFirebaseAnalytics.Event event) {
        return Arrays.asList(event.params.getString("item_id"), event.params.getString("item_category"),
                event.params.getString("item_name"), event.params.getString("content_type"));
    }

    @Test
    public void jsonEventsSendEachField() throws Exception {
        start();
        // Each top-level JSON field becomes one event parameter, and the number 3 is read back as
        // a long.
        JProxy.sendAnalyticsJson("Shop", "{\"item\":\"lamp\",\"price\":3}");
        Bundle params = lastEvent("Shop").params;
        assertEquals("lamp", params.getString("item"));
        assertEquals(3, params.getLong("price"));
        int before = events().size();
        // Malformed JSON must log nothing at all, so the event count is unchanged.
        JProxy.sendAnalyticsJson("Broken", "{item");
        assertEquals(before, events().size());
    }

    @Test
    public void pauseResumeAndDestroyReachAnalytics() throws Exception {
        start();
        controller.pause();
        assertTrue(lastEvent("user_engagement").params.getLong("engagement_time_msec") >= 0);
        int before = events().size();
        // Of resume, pause, stop and destroy together, exactly one more event is expected.
        controller.resume().pause().stop().destroy();
        assertEquals(before + 1, events().size());
    }

    @Test
    public void aDeepLinkGoesToAnalytics() throws Exception {
        // A VIEW intent's URI is expected in the app_open event's link parameter as the same
        // string.
        controller = org.robolectric.Robolectric.buildActivity(GameActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("cc5://scene/attic"))).setup();
        assertEquals("cc5://scene/attic", lastEvent("app_open").params.getString("link"));
    }
}
