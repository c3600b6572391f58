package com.quanevo.dominiclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.quanevo.bfg.placeholder.AppHarness;

import engine.Engine;
import functions.FunctionsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

public class DominiClubTest extends AppHarness {
    /**
     * The game id under which the server keeps this game's config; it also forms the authority in
     * OURS.
     */
    static final String GAME = "com.quanevo.cc5";
    /**
     * Starting resources handed to Helper before init; the server credits them to a user once,
     * when the game is first registered for that user (100 free coins, 5 free crystals).
     */
    static final String START_RES = "{\"COINS\":{\"FREE\":100,\"PAID\":0},\"CRYSTALS\":{\"FREE\":5}}";
    /**
     * This game's key/value table, which stored() reads for USER_ID.
     */
    static final Uri OURS = Uri.parse("content://com.quanevo.cc5.DCContentProvider/config");
    /**
     * Created anew before each test, so no config change or user resource carries over between
     * tests.
     */
    FunctionsServer server;

    @Before
    public void startServerAndGame() throws Exception {
        server = new FunctionsServer();
        // Set before start(), so the requests the app makes from here on reach this test's server.
        ServerHelper.staticFields.setM_serverUrl(server.url());
        // the club's state lives as long as the process; each test is a new process, its last check long ago
        for (String field : new String[]{"m_lastCheckTime", "m_dominiClubConfig", "m_UserModel"}) {
            java.lang.reflect.Field f = Helper.class.getDeclaredField(field);
            f.setAccessible(true);
            // Halving Long.MIN_VALUE keeps a subtraction such as now − last within long range.
            // With Long.MIN_VALUE itself, any positive time minus it overflows to a negative
            // number; with half of it, the gap stays positive and far larger than any
            // time_between_checks_ms.
            f.set(null, field.equals("m_lastCheckTime") ? (Object) (Long.MIN_VALUE / 2) : null);
        }
        start();
    }

    @After
    public void stopServer() {
        // The guard skips sign-out in tests where init never set Firebase up.
        if (Helper.staticFields.getM_fbInited()) Helper.staticFields.signOutSilently();
        server.stop();
    }

    /**
     * Start resources must be set before initDClub; the wait ends on the onInitDCClub record made
     * by ShadowHelper, and the assertion checks that it came exactly once.
     */
    void initClub() throws Exception {
        Helper.setStartRes(START_RES);
        Helper.initDClub(activity, GAME);
        idleUntil(() -> !Engine.calls("onInitDCClub").isEmpty());
        assertEquals(1, Engine.calls("onInitDCClub").size());
    }

    /**
     * showClubActivity only starts an intent, which Robolectric captures instead of launching. So
     * the test checks where the intent points, builds the activity from it, and runs setup through
     * the start-up lifecycle. It returns once the screen has hidden its progress bar.
     */
    ActivityController<DCActivity> openClub() throws Exception {
        DCActivity.showClubActivity(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DCActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DCActivity> club = Robolectric.buildActivity(DCActivity.class, intent).setup();
        idleUntil(() -> club.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return club;
    }

    /**
     * The cast also covers the buttons, since Button extends TextView; an id that is not a
     * TextView throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // the user signs in on the sign-in service's screens, offered by the club screen
    void signIn(DCActivity club, String email) throws Exception {
        // The click starts the sign-in screen for a result. The wait ends once Robolectric has
        // seen that start; only then can the intent be taken.
        club.findViewById(R.id.loginBtn).performClick();
        idleUntil(() -> shadowOf(club).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(club).getNextStartedActivityForResult().intent;
        // The providers follow the server's default config: email and Google are enabled and
        // Facebook is not, giving "password" and "google.com".
        assertEquals(Arrays.asList("password", "google.com"), signIn.getStringArrayListExtra("providers"));
        // completeSignIn makes the account with that email FirebaseAuth's current user and builds
        // the result; receiveResult hands it to the club screen as an OK result.
        shadowOf(club).receiveResult(signIn, Activity.RESULT_OK, AuthUI.completeSignIn(signIn, email));
        // Both conditions are needed: the progress bar is hidden and the login callback has been
        // recorded.
        idleUntil(() -> club.findViewById(R.id.progressBar).getVisibility() == View.GONE && !Engine.calls("onLoginCallback").isEmpty());
    }

    /**
     * Column 1 is the value, as in the provider's (_key, _value) layout that OtherGame also uses.
     * The result is null when no USER_ID row exists, and try-with-resources closes the cursor.
     */
    String stored(Uri provider) {
        try (Cursor cursor = activity.getContentResolver().query(provider, null, "_key = ?", new String[]{"USER_ID"}, null)) {
            return cursor.moveToFirst() ? cursor.getString(1) : null;
        }
    }

    @Test
    public void initSetsUpFirebaseAndTakesTheUserIdFromAnotherDominiClubGame() throws Exception {
        // Registers a second installed package that exports a DCContentProvider, and serves its
        // authority with OtherGame. The club can then find another DominiClub game through the
        // PackageManager.
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.dominigames.other.DCContentProvider";
        info.packageName = "com.dominigames.other";
        info.name = OtherGame.class.getName();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.dominigames.other";
        other.providers = new ProviderInfo[]{info};
        shadowOf(activity.getPackageManager()).installPackage(other);
        Robolectric.setupContentProvider(OtherGame.class, info.authority);

        initClub();
        // The project id comes from the FirebaseApp that init created for the club.
        assertEquals("dominiclub-example", Helper.staticFields.getDominiClubFBInstance().getOptions().getProjectId());
        assertTrue(UserInfoHelper.isLoggedIn());
        // The user id read from the other game's provider is copied into this game's table.
        assertEquals("uid-bob", stored(OURS));
    }

    /**
     * Answers every query with the same single USER_ID row, whatever the URI or selection; the
     * write methods change nothing.
     */
    public static class OtherGame extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_key", "_value"});
            cursor.addRow(new Object[]{"USER_ID", "uid-bob"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void clubScreenShowsTheConfigTheUserAndCloses() throws Exception {
        initClub();
        DCActivity club = openClub().get();
        // With the service up and no user, the login button shows, the status message is hidden,
        // and the id line is empty.
        assertEquals(View.VISIBLE, club.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.statusMessage).getVisibility());
        assertEquals("Log in", text(club, R.id.loginBtn));
        assertEquals("Your ID: ", text(club, R.id.yourIdTV));
        assertEquals("Version 1.0, build 859", text(club, R.id.libVersionTV));
        // Opening the screen gives exactly one info update to the engine.
        assertEquals(Arrays.asList("onDominiClubInfoUpdatedInternal()"), Engine.calls("onDominiClubInfoUpdatedInternal"));

        // Registers an activity for mailto SENDTO intents, so the support button's intent has an
        // activity to resolve to.
        android.content.ComponentName mailApp = new android.content.ComponentName("mail.example", "mail.example.Compose");
        android.content.IntentFilter mailto = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        club.findViewById(R.id.supportBtn).performClick();
        // The subject joins the version and build shown on the screen, 1.0 and 859, as 1.0.859.
        assertEquals("mailto:support@studio.example?subject=DominiClub support 1.0.859",
                shadowOf(club).getNextStartedActivity().getData().toString());

        club.findViewById(R.id.closeBtn).performClick();
        assertTrue(club.isFinishing());
        assertEquals(1, Engine.calls("onDominiClubClosedCallback").size());
    }

    @Test
    public void whenTheServiceIsDownTheStatusShowsInsteadOfLogin() throws Exception {
        // config returns the server's live JSONObject, so changing it before initClub changes what
        // the club fetches.
        server.config(GAME).put("the_service_is_down_for_maintance", true);
        initClub();
        DCActivity club = openClub().get();
        assertEquals(View.GONE, club.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.VISIBLE, club.findViewById(R.id.statusMessage).getVisibility());
    }

    @Test
    public void loginRegistersTheGameAndLogoutForgetsTheUser() throws Exception {
        initClub();
        DCActivity club = openClub().get();
        signIn(club, "alice@players.example");
        assertEquals("uid-alice", stored(OURS));
        assertEquals("Your ID: alice@players.example", text(club, R.id.yourIdTV));
        assertEquals("Log out", text(club, R.id.loginBtn));
        assertEquals(1, Engine.calls("onRegistrationCallback").size());
        JSONObject user = server.user("uid-alice");
        // A first login registers the game for the user and credits START_RES, so free coins are
        // 100.
        assertEquals("[\"" + GAME + "\"]", user.getJSONArray("registeredGames").toString());
        assertEquals(100, user.getJSONObject("resources").getJSONObject("COINS").getInt("FREE"));

        // The same button now logs out.
        club.findViewById(R.id.loginBtn).performClick();
        idleUntil(() -> "Log in".equals(text(club, R.id.loginBtn)));
        assertEquals("Log in", text(club, R.id.loginBtn));
        // Logging out removes USER_ID from the provider and clears both the club's and Firebase's
        // current user.
        assertNull(stored(OURS));
        assertFalse(UserInfoHelper.isLoggedIn());
        assertNull(FirebaseAuth.getInstance(Helper.staticFields.getDominiClubFBInstance()).getCurrentUser());

        // the same account again: a login, not a registration; its game is registered once
        Engine.clear();
        signIn(club, "alice@players.example");
        assertTrue(Engine.calls("onRegistrationCallback").isEmpty());
        assertEquals(1, server.user("uid-alice").getJSONArray("registeredGames").length());
    }

    /**
     * Counts live threads whose class is in Volley's package; comparing the count before and after
     * shows whether the requests share one queue.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void resourcesChangeOnTheServerOnlyForALoggedInUser() throws Exception {
        long threadsBefore = volleyThreads();
        initClub();
        // no user: nothing is sent, and the engine hears at once that the call is done
        Helper.addResCPP(activity, "{\"COINS\":{\"FREE\":10}}");
        Helper.subResCPP(activity, "{\"COINS\":{\"FREE\":-10}}");
        assertEquals(1, Engine.calls("addResCallback").size());
        assertEquals(1, Engine.calls("subResCallback").size());
        Engine.clear();

        DCActivity club = openClub().get();
        signIn(club, "carol@players.example");
        // The server applies the absolute value of each amount. After sign-up credits 100 free
        // coins, +10 and −30 give 80 free, and the −3 in addRes adds 3 coins of type ADS.
        Helper.addResCPP(activity, "{\"COINS\":{\"FREE\":10,\"ADS\":-3}}");
        idleUntil(() -> !Engine.calls("addResCallback").isEmpty());
        Helper.subResCPP(activity, "{\"COINS\":{\"FREE\":-30}}");
        idleUntil(() -> !Engine.calls("subResCallback").isEmpty());
        // Unparsable JSON sends nothing, yet the engine is still told at once that the call is
        // done, so the count is 2 without waiting.
        Helper.subResCPP(activity, "{COINS");
        assertEquals(2, Engine.calls("subResCallback").size());

        // The refresh ends with sendLocalBallanceCallback; after it, the balances fetched from the
        // server can be read back.
        Helper.updateDominiClubInfoCPP(activity);
        idleUntil(() -> !Engine.calls("sendLocalBallanceCallback").isEmpty());
        JSONObject coins = server.user("uid-carol").getJSONObject("resources").getJSONObject("COINS");
        assertEquals(80, coins.getInt("FREE"));
        assertEquals(3, coins.getInt("ADS"));
        JSONObject resources = new JSONObject(Helper.getServerResJSON());
        // The total sums every currency of a type: 80 free plus 3 ADS gives 83. Crystals stay at
        // the 5 from START_RES.
        assertEquals(83, GameRes.getResTotalByTypeCPP(resources, "COINS"));
        assertEquals(5, GameRes.getResTotalByTypeCPP(resources, "CRYSTALS"));
        // The bound of 5 is one cache dispatcher plus Volley's default four network dispatchers.
        assertTrue(volleyThreads() - threadsBefore <= 5); // one queue's dispatchers, whatever the number of requests
    }

    @Test
    public void theConfigIsFetchedAgainOnlyAfterTheTimeBetweenChecks() throws Exception {
        // A 300 ms gap between checks lets the test pass it quickly.
        server.config(GAME).put("time_between_checks_ms", 300);
        initClub();
        // The first open fetches the config; the service is marked down only after that fetch.
        openClub().get().finish();
        server.config(GAME).put("the_service_is_down_for_maintance", true);
        DCActivity club = openClub().get();
        // Within 300 ms the club reuses the config it already has, so the down flag is not seen
        // yet.
        assertEquals(View.VISIBLE, club.findViewById(R.id.loginBtn).getVisibility());
        // Advances the main looper's clock by 350 ms, past the 300 ms, so the next open fetches
        // again and hides the login button.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
        club = openClub().get();
        assertEquals(View.GONE, club.findViewById(R.id.loginBtn).getVisibility());
    }

    @Test
    public void contentProviderKeepsKeysThroughTheLoader() throws Exception {
        initClub();
        // One-element arrays let the lambdas set values that locals would not allow. The load
        // callback returns kotlin.Unit because DBHelper takes a Kotlin function.
        final DBHelper[] helper = new DBHelper[1];
        final boolean[] loaded = {false};
        helper[0] = new DBHelper(activity, OURS, () -> { loaded[0] = true; return kotlin.Unit.INSTANCE; });
        idleUntil(() -> loaded[0]);
        // Setting the same key twice leaves one row, not two.
        helper[0].setValue("LOGGED_OUT", "1");
        helper[0].setValue("LOGGED_OUT", "2");
        try (Cursor cursor = activity.getContentResolver().query(OURS, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }
        ContentValues keyOnly = new ContentValues();
        keyOnly.put("_key", "USER_ID");
        activity.getContentResolver().insert(OURS, keyOnly); // no value: not stored, and no other key is touched
        ContentValues values = new ContentValues();
        values.put("_value", "3");
        // update reports the number of rows changed, here the single LOGGED_OUT row.
        assertEquals(1, activity.getContentResolver().update(OURS, values, "_key = ?", new String[]{"LOGGED_OUT"}));
        try (Cursor cursor = activity.getContentResolver().query(OURS, null, "_key = ?", new String[]{"LOGGED_OUT"}, null)) {
            cursor.moveToFirst();
            assertEquals("3", cursor.getString(1));
        }
        // After removal, both the helper and a full query see no keys.
        helper[0].removeValue("LOGGED_OUT");
        assertNull(helper[0].getValue("LOGGED_OUT"));
        try (Cursor cursor = activity.getContentResolver().query(OURS, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }

        // Takes the in-process provider object, so that getType can be called on it directly.
        android.content.ContentProvider provider = activity.getContentResolver()
                .acquireContentProviderClient(OURS).getLocalContentProvider();
        // The table URI has the dir type, and a URI ending in a row id has the item type.
        assertEquals("vnd.android.cursor.dir/vnd.quanevo.DClub", provider.getType(OURS));
        assertEquals("vnd.android.cursor.item/vnd.quanevo.DClub", provider.getType(Uri.withAppendedPath(OURS, "5")));
        try {
            provider.getType(Uri.parse("content://com.quanevo.cc5.DCContentProvider/other"));
            // Reached only if getType returned normally; an IllegalArgumentException is the
            // expected outcome and passes the test.
            throw new AssertionError("an unknown URI has no type");
        } catch (IllegalArgumentException expected) {
        }
    }
}
