/*
 * Covers the screens and outside pages the game opens: the rate dialog and its three buttons, the
 * store and web pages, mail, and the MoreGames web screen with its link handling, plus the promo
 * screen opened at engine init from the second start on. Started intents are read from the
 * activity shadow, where each getNextStartedActivity call takes one from the queue, so null means
 * nothing more was started.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.cc5.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PagesTest extends AppHarness {
    /**
     * The store app page, and the web page expected when no app handles it.
     */
    static final String STORE_APP_PAGE = "market://details?id=com.quanevo.cc5";
    static final String STORE_WEB_PAGE = "https://play.google.com/store/apps/details?id=com.quanevo.cc5";

    /**
     * Takes the next started intent off the shadow's queue and returns its data URI, or null when
     * none.
     */
    private Uri nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    private DialogFragment showRateDialog() {
        JProxy.rateDialog();
        idle();
        // The dialog is looked up by its fragment tag; null means rateDialog showed nothing.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("missiles");
    }

    private void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void rateDialogChoicesAreCountedSentAndActedOn() throws Exception {
        start();
        DialogFragment dialog = showRateDialog();
        assertEquals(activity.getString(R.string.rate_my_app_dialog_title_label),
                ((TextView) dialog.getDialog().findViewById(R.id.rate_dialogText)).getText().toString());
        // OK sends Rating.WindowFirstTime with yes and opens the store app page.
        click(dialog, R.id.rate_dialog_btn_ok);
        assertEquals("yes", lastEvent("Rating.WindowFirstTime").params.getString("choice"));
        assertEquals(Uri.parse(STORE_APP_PAGE), nextStarted());

        // On a later showing the event name is Rating.WindowLater; cancel sends no and opens
        // nothing.
        click(showRateDialog(), R.id.rate_dialog_btn_cancel);
        assertEquals("no", lastEvent("Rating.WindowLater").params.getString("choice"));
        assertNull(nextStarted());

        assertFalse(JProxy.isAppRated());
        // Don't ask sends never and marks the app rated; the rate count 3 is one per showing.
        click(showRateDialog(), R.id.rate_dialog_btn_dont_ask);
        assertEquals("never", lastEvent("Rating.WindowLater").params.getString("choice"));
        assertTrue(JProxy.isAppRated());
        assertEquals(3, GameActivity.m_SharedPreferences.getInt(GameActivity.m_RateCount, 0));
        assertNull(nextStarted());

        activity.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        // After the never choice, a further rateDialog call leaves no fragment under the tag.
        assertNull(showRateDialog());
    }

    @Test
    public void rateGameFallsBackToTheWebPageWhenNoStoreAppHandlesIt() throws Exception {
        start();
        // With checkActivities on, starting an intent that nothing resolves fails, so only the web
        // page, given a browser here, can be opened.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_PAGE)), browser);
        JProxy.rateGame();
        assertEquals(Uri.parse(STORE_WEB_PAGE), nextStarted());
    }

    @Test
    public void pagesAndMailOpenOutside() throws Exception {
        start();
        // The argument is not used; both pages come from string resources.
        JProxy.showMoreGames("ignored");
        assertEquals(Uri.parse(activity.getString(R.string.more_games_url_google)), nextStarted());
        JProxy.showDominiAppPage("ignored");
        assertEquals(Uri.parse(activity.getString(R.string.more_games_app_url_google)), nextStarted());
        JProxy.showPage("https://www.studio.example/news");
        assertEquals(Uri.parse("https://www.studio.example/news"), nextStarted());
        JProxy.sendMail("fan@players.example");
        // Mail goes through a chooser, and the wrapped intent holds the address as the first
        // EXTRA_EMAIL entry.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("fan@players.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void moreGamesOpensOnlyWhenConnected() throws Exception {
        start();
        // When online, MoreGames starts with an empty URL extra; once all three network entries
        // are cleared, nothing is started.
        JProxy.ShowMoreGames();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MoreGames.class), intent.getComponent());
        assertEquals("", intent.getStringExtra("URL"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        JProxy.ShowMoreGames();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moreGamesScreenHandlesItsLinks() throws Exception {
        // Given an empty URL, the screen loads its default promo page, shows the app name as title
        // and never allows mixed content.
        MoreGames screen = Robolectric.buildActivity(MoreGames.class, new Intent().putExtra("URL", "")).setup().get();
        assertEquals(activity_name(screen), ((TextView) screen.findViewById(R.id.Title)).getText().toString());
        WebView web = screen.findViewById(R.id.web_more);
        assertEquals("https://www.studio.example/promo-android-free/", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A tel link is handed to another activity, an intent link opens its browser fallback URL,
        // and a store URL opens outside; any other page loads in the WebView and starts nothing.
        client.shouldOverrideUrlLoading(web, "tel:123");
        assertEquals(Uri.parse("tel:123"), shadowOf(screen).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(web, "intent://open#Intent;scheme=game;S.browser_fallback_url=https://www.studio.example/app;end");
        assertEquals(Uri.parse("https://www.studio.example/app"), shadowOf(screen).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=x");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=x"), shadowOf(screen).getNextStartedActivity().getData());
        client.shouldOverrideUrlLoading(web, "https://www.studio.example/other");
        assertEquals("https://www.studio.example/other", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The to_game button finishes the screen.
        screen.findViewById(R.id.to_game).performClick();
        assertTrue(screen.isFinishing());
    }

    private static String activity_name(MoreGames screen) {
        return screen.getString(R.string.app_name);
    }

    @Test
    public void fromTheSecondStartThePromoPageShowsAtEngineInit() throws Exception {
        startWithObb();
        Device.playGLThread(activity.mView, 1);
        // On the first start nothing opens at engine init.
        assertNull(shadowOf(activity).getNextStartedActivity());
        controller.pause().stop().destroy();

        // After a full stop and a second start, engine init opens the promo screen, whose URL
        // arrives as the URL extra.
        startWithObb();
        Device.playGLThread(activity.mView, 1);
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.promo.example/promo-android/", intent.getStringExtra("URL"));
    }
}
