/*
 * Hosts the game in one activity: onCreate builds the native message queue, a hidden GameView
 * inside a RelativeLayout, the store-specific billing service and video ads, then runs the start
 * steps that show the view once expansion resources are ready. Lifecycle callbacks are forwarded
 * to the view, to the OBB downloader when one exists, and to the observers registered on
 * m_Observable. Purchases, unlocks and back presses reach the native game only as messages queued
 * on m_GameNativeMsgProcessor. Launch counters, the unlock state and rating flags live in the
 * activity's private SharedPreferences, exposed to other classes through static fields.
 */
package com.quanevo.bfg.placeholder;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FailedStartEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FirstStartDeviceInfoEvent;
import com.quanevo.bfg.placeholder.AppAnalytics.Events.FirstStartEvent;
import com.quanevo.bfg.placeholder.UI.MoreGames;
import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.bfg.placeholder.billing.ActivityObservable;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogle;
import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderClient;
import com.quanevo.bfg.placeholder.server.RequestToServer;
import com.quanevo.bfg.placeholder.videoAds.VideoAdsManager;
import com.quanevo.cc5.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

// ---------------------------------------------------------------------------------------------------------------------
// GameActivity
// ---------------------------------------------------------------------------------------------------------------------
public class GameActivity extends FragmentActivity
{
    private static final String LOG_TAG = "GameActivity";

    /**
     * Keeps the saved-instance state passed to onCreate; null on a fresh launch.
     */
    public Bundle              m_SaveBundle;
    /**
     * Queue of messages for the native game; created in onCreate before the view, which receives
     * it so both sides share one queue.
     */
    public GameNativeMsgProcessor m_GameNativeMsgProcessor;

    protected Billing          m_BillingService;
    protected VideoAdsManager  m_VideoAdsManager;
    /**
     * Fan-out point for lifecycle events: billing and video ads register as observers in
     * createMainGame and receive onCreate through onDestroy, back presses, new intents and
     * activity results from here.
     */
    protected ActivityObservable m_Observable;

    /**
     * Set in onCreate after super.onCreate; stays null until the first activity is created, and
     * static callers such as GameCoreLib read it.
     */
    protected static GameActivity gameActivity;

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, normally
     * the main thread; because handleMessage does nothing, only Runnables posted to it do any
     * work.
     */
    Handler     commandHandler  = new GameActivity.CommandHandler();
    protected static class CommandHandler extends Handler
    {
        @Override
        public void handleMessage( Message msg )
        {
        }
    }

    // PERMISSIONS
    private static final int PERMISSION_REQUEST_CODE = 1;
    public Permission mPermissions;

    // GameView
    public GameView mView;

    // view for google play downloader
    protected ViewGroup mLayout;

    // for obb download check
    protected GooglePlayObbDownloaderClient mObbDownloader;

    //
    public boolean m_bIsUnlocked = false;
    /**
     * Preference key counting purchase reports that arrived with a RESULT_OK state, incremented
     * once per reported SKU.
     */
    public static final String m_PurchaseCount = "purchase_count";
    public static final String m_RateCount     = "rate_count";

    /**
     * Activity-private preferences from getPreferences; static, so it holds whatever the most
     * recent onCreate assigned and is null before then.
     */
    public static SharedPreferences m_SharedPreferences;

    /**
     * Stored in prefs rather than m_SharedPreferences; true until ExitGame first writes false.
     */
    private static final String m_FirstRunID   = "firstrun";
    public static final  String m_StartCountID = "startcount";
    /**
     * Set to 1 at the start of each onCreate; a value above zero seen on the next launch is
     * reported as a failed start.
     */
    public static final  String m_StartFailed = "starfailed";

    /**
     * Separate preference file "activity_pref", used here only for the first-run flag.
     */
    protected SharedPreferences prefs = null;

    public final String TAG = getClass().getSimpleName();
    private static final int REQUEST_READ_WRITE = 200;

    // ---------------------------------------------------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Log.d(LOG_TAG, "onCreate");


        m_SaveBundle = savedInstanceState;

        // get or create preferences
        prefs = getSharedPreferences("activity_pref", Context.MODE_PRIVATE);

        // call up the chain
        super.onCreate(savedInstanceState);

        // fill owner activity ref
        gameActivity = this;

        // send failed start
        m_SharedPreferences = getPreferences(Context.MODE_PRIVATE);
        // Reads the flag an earlier launch left behind; default 0 means no earlier launch stored
        // one.
        int failedStartCount = m_SharedPreferences.getInt(m_StartFailed, 0);
        if (failedStartCount > 0) {
            new FailedStartEvent().sendEvent();
        }
        // set failed start before coldstart
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        // Written before billing, the view and native start-up run, so a launch that stops partway
        // leaves the flag at 1 for the next launch to report.
        editor.putInt(m_StartFailed, 1);
        editor.apply();

        // create activity observable and native message queue
        m_Observable      = new ActivityObservable(this);
        // Must exist before GameView is built, since SetGameNativeMsgProcessor hands this same
        // instance to the view.
        m_GameNativeMsgProcessor = new GameNativeMsgProcessor();

        // check for system permission
        mPermissions = new Permission(this);

        // allow drawing into the display cutout area
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            // Only on API 28 and later, where layoutInDisplayCutoutMode exists; short-edges mode
            // lets the game draw under a notch.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // This code creates our opengl view.
        // create library dependent view
        mView = new GameView(getApplication());
        // Stays invisible until onObbResourceReady, so nothing is drawn before expansion files are
        // available.
        mView.setVisibility(View.INVISIBLE);
        mView.SetGameNativeMsgProcessor(m_GameNativeMsgProcessor);

        // view that displays the download progress
        mLayout = new RelativeLayout(this);
        // The view is wrapped in a RelativeLayout that becomes the content view in createMainGame
        // and is returned by getLayout.
        mLayout.addView(mView);

        // fetch advertising id
        new GetGAIDTask().execute();

        // send ready signal to analytics
        AnalyticsWrapper.activityIsReady(this);

        // create billing, video ads and main layout
        createMainGame();
        // run start procedures
        permissionIsGranted();

        // deeplinks
        AnalyticsWrapper.requestDeepLink(this);
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // createMainGame
    // ---------------------------------------------------------------------------------------------------------------------
    void createMainGame()
    {
        // Google builds get Google billing; every other provider type falls back to the Amazon
        // implementation.
        if (ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE)
        {
            m_BillingService = new BillingGoogle();
            m_Observable.addObserver(m_BillingService);
        }
        else
        {
            m_BillingService = new BillingAmazon();
            m_Observable.addObserver(m_BillingService);
        }

        m_VideoAdsManager = new VideoAdsManager();
        m_Observable.addObserver(m_VideoAdsManager);

        // Called after all observers are added, so billing and video ads each receive the create
        // event; adding an observer after this line would miss it.
        m_Observable.onCreate();

        // The unlock SKU and its preference key are both the package name plus ".unlock"; any
        // stored count above zero restores the unlocked state and tells the native game at once.
        String key = getPackageName() + ".unlock";
        if (m_SharedPreferences.getInt(key, 0) > 0)
        {
            m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
            m_bIsUnlocked = true;
        }

        // Example: a stored 0 becomes 1, so the first-start and device-info events are sent; a
        // stored 1 becomes 2 and nothing is sent.
        int startCount = m_SharedPreferences.getInt(m_StartCountID, 0);
        startCount++;
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(m_StartCountID, startCount);
        editor.apply();
        if (startCount == 1) {
            new FirstStartEvent().sendEvent();
            // deviceInfo
            new FirstStartDeviceInfoEvent().sendEvent();
        }

        // Done last, after billing, ads and counters, so the layout holding the hidden GameView is
        // shown only once they are set up.
        setContentView(mLayout); // general view
    }

    public Billing getBillingService() {
        return m_BillingService;
    }
    public VideoAdsManager getVideoAdsManager() {
        return m_VideoAdsManager;
    }

    /**
     * Starts a purchase of the package-name unlock SKU; the result comes back later through
     * nativeCheckPurchase.
     */
    public void unlockGame() {
        String szSKU = getPackageName() + ".unlock";

        m_BillingService.purchase(szSKU, "");
    }

    /**
     * Turns one billing report into native messages: for each SKU the billing code is mapped to an
     * IAPPurchaseState and sent as EMsgBFG_OnPurchaseItemResult with the SKU. The unlock SKU is
     * handled once: while m_bIsUnlocked is false it also sends EMsgGameUnlocked and saves the
     * unlock count, and after that later reports for it push no message.
     */
    public void nativeCheckPurchase(int state, String[] ids)
    {
        // A null id array is reported to the native side as a single failure with an empty SKU.
        if (ids == null) {
            GameActivity.getGameActivity().m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult,
                    String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.E_FAILURE), "");
            return;
        }
        String unlockPackageName = getPackageName() + ".unlock";

        for(int i = 0; i < ids.length; i++)
        {
            // Counted per SKU, so a RESULT_OK report with ids {"a", "b"} raises purchase_count by
            // 2.
            if (state == Billing.IInAppBillingResponceCode.RESULT_OK) {
                int rCount = m_SharedPreferences.getInt(GameActivity.m_PurchaseCount, 0);
                rCount++;
                SharedPreferences.Editor editor = m_SharedPreferences.edit();
                editor.putInt(GameActivity.m_PurchaseCount, rCount);
                editor.apply();
            }

            String SKU   = ids[i];
            // Example: RESULT_OK or RESULT_ITEM_ALREADY_OWNED gives E_SUCCESS (10),
            // RESULT_ITEM_RESTORED gives E_RESTORED (12), anything else gives E_FAILURE (11).
            int purchaseState = GameNativeMsgProcessor.IAPPurchaseState.FromInAppBillingResponceCodeToAPPurchaseState(state);

            try
            {
                if (SKU.equals(unlockPackageName))
                {
                    if (!m_bIsUnlocked)
                    {
                        m_bIsUnlocked = true;
                        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgGameUnlocked);
                        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult, String.valueOf(purchaseState), SKU);

                        // SAVE UNLOCK STATE
                        int count = m_SharedPreferences.getInt(unlockPackageName, 0);
                        count++;
                        SharedPreferences.Editor editor = m_SharedPreferences.edit();
                        editor.putInt(unlockPackageName, count);
                        // commit writes synchronously, so the unlock is on disk before the method
                        // returns, unlike the apply calls used for the counters.
                        editor.commit();
                    }
                }
                else
                {
                    m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult, String.valueOf(purchaseState), SKU);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                // Any exception while handling one SKU is reported as a failure with an empty SKU,
                // and the loop goes on with the next id.
                m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBFG_OnPurchaseItemResult, String.valueOf(GameNativeMsgProcessor.IAPPurchaseState.E_FAILURE), "");
            }
        }

    }

    /**
     * Records an unlock without a billing report: raises the same counter that createMainGame
     * checks on launch and sets m_bIsUnlocked, but pushes no native message.
     */
    public void saveUnlockState() {
        String unlockPackageName = getPackageName() + ".unlock";

        // SAVE UNLOCK STATE
        int count = m_SharedPreferences.getInt(unlockPackageName, 0);
        count++;
        SharedPreferences.Editor editor = m_SharedPreferences.edit();
        editor.putInt(unlockPackageName, count);
        editor.commit();

        // UNLOCKED
        m_bIsUnlocked = true;
    }

    /**
     * True once "never_rate_dialog" holds any value above zero; the key is read here and in
     * rateDialog.
     */
    public boolean isAppRated() {
        int appRated = m_SharedPreferences.getInt("never_rate_dialog", 0);
        if (appRated > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns without showing anything when the never-rate flag is set; otherwise the dialog is
     * shown on the UI thread, so callers on other threads may use it.
     */
    public void rateDialog() {

        int appRated = m_SharedPreferences.getInt("never_rate_dialog", 0);
        if (appRated > 0) {
            return;
        }

        // rate us first, maybe?
        this.runOnUiThread(new Runnable() {
            // RateAppDialog is a fragment shown through the support fragment manager, which must
            // happen on the UI thread.
            public void run() {
                new RateAppDialog().show(getSupportFragmentManager(), "missiles");
            }
        });
    }

    /**
     * Tries the store's in-app rating URL first; when no activity can handle it, falls back to the
     * store's web URL.
     */
    public void rateApp() {

        boolean isGooglePlayStoreProvider = ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE;

        int inappURLid = isGooglePlayStoreProvider ? R.string.rate_game_inapp_url_google : R.string.rate_game_inapp_url_amazon;
        try {
            startActivity(openIntentForUrl(getResources().getString(inappURLid)));
        }
        catch(ActivityNotFoundException e) {
            // The fallback start is not wrapped in a try, so an ActivityNotFoundException here
            // reaches the caller.
            int urlId = isGooglePlayStoreProvider ? R.string.rate_game_url_google : R.string.rate_game_url_amazon;
            startActivity(openIntentForUrl(getResources().getString(urlId)));
        }
    }

    /**
     * Builds a VIEW intent for the URL that leaves no history entry and opens in its own task or
     * document, so returning does not stack the viewer on top of the game.
     */
    private Intent openIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s", url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // NEW_DOCUMENT exists from API 21; older devices get CLEAR_WHEN_TASK_RESET instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        return intent;
    }


    public void showPage(String url) {
        startActivity(openIntentForUrl(url));
    }

    /**
     * Opens the store-specific more-games URL from resources; when no app can handle it, the
     * exception is dropped and nothing happens.
     */
    public void showMoreGames(String URL) {

        boolean isGoogleStore = ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE;
        int urlId = isGoogleStore ? R.string.more_games_url_google : R.string.more_games_url_amazon;
        try{
            startActivity(openIntentForUrl(getResources().getString(urlId)));
        } catch(ActivityNotFoundException e){
        }
    }

    /**
     * Opens the in-app MoreGames screen on the UI thread, passing the URL as the "URL" extra.
     */
    void showMoreGamesScreen(final String URL) {
        runOnUiThread(new Runnable() {
            public void run() {
                startActivity(new Intent(GameActivity.this, MoreGames.class).putExtra("URL", URL));
            }
        });
    }

    /**
     * Same pattern as showMoreGames, but with the store-specific app-page resource URLs.
     */
    public void showDominiAppPage(final String URL) {
        boolean isGooglePlayStoreProvider = ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE;

        int idUrl = isGooglePlayStoreProvider ? R.string.more_games_app_url_google : R.string.more_games_app_url_amazon;
        try{
            startActivity(openIntentForUrl(getResources().getString(idUrl)));
        } catch(ActivityNotFoundException e){
        }
    }



    /**
     * Opens a chooser for apps that handle message/rfc822 with the recipient filled in and an
     * empty subject and body.
     */
    public void sendMail(String recepient) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{recepient});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(email, "Send mail..."));
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // onWindowFocusChanged
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Lets the view react to focus changes after the base class has handled them.
        mView.onFocusChanged(hasFocus);
    }

    public ViewGroup getLayout() {
        return mLayout;
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onStart
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        // mObbDownloader exists only after permissionIsGranted chose the Google path, so it is
        // checked for null here and in onResume and onStop.
        if (null != mObbDownloader) {
            mObbDownloader.onStart();
        }
        super.onStart();

        m_Observable.onStart();
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onPause
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
        // Order on pause: base class, then the view, then observers, then analytics.
        super.onPause();

        mView.onPause();

        m_Observable.onPause();

        AnalyticsWrapper.onPause(this);
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onResume
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        // The downloader resumes before the base class, then the view, observers and analytics
        // follow in the reverse of the pause order.
        if (null != mObbDownloader) {
            mObbDownloader.onResume();
        }
        super.onResume();

        mView.onResume();

        m_Observable.onResume();

        AnalyticsWrapper.onResume(this);
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onNewIntent
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        m_Observable.onNewIntent(intent);
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onStop
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        // The downloader is stopped before the base class, and observers after it.
        if (null != mObbDownloader) {
            mObbDownloader.onStop();
        }
        super.onStop();

        m_Observable.onStop();
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onDestroy
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        // Observers get onDestroy after the base class has run, and the analytics wrapper is shut
        // down last.
        super.onDestroy();

        m_Observable.onDestroy();

        AnalyticsWrapper.shutdown(this);
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onBackPressed
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so the activity is not finished by default; the
        // native game receives EMsgBackPressed and observers are told afterwards.
        openQuitDialog();

        m_Observable.onBackPressed();
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onKeyDown
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key is consumed here and reaches neither the game input nor the base class.
        if( keyCode == KeyEvent.KEYCODE_MENU )
        {
            return true;
        }
        else
        {
            // Other keys go to the game's input processor and then to the base class, so system
            // handling such as volume keys still runs.
            mView.m_GameInputProcessor.onKeyDown(keyCode, event);
            return super.onKeyDown(keyCode, event);
        }
    }
    // ---------------------------------------------------------------------------------------------------------------------
    // onKeyUp
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_MENU )
        {
            return true;
        }
        else
        {
            mView.m_GameInputProcessor.onKeyUp(keyCode, event);
            return super.onKeyUp(keyCode, event);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // onActivityResult
    // ---------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Observers, such as billing, see every result first, whatever the request code.
        m_Observable.onActivityResult(requestCode, resultCode, data);

        // Only for non-Google providers: the result is logged to Flurry as a payment, and a
        // NullPointerException thrown while logging is printed and swallowed.
        if( !ObbProvider.getObbProviderType().equals(ObbProvider.ObbProviderType.GOOGLE) )
        {
            //Flurry
            HashMap<String,String> purchaseInfo = new HashMap<String, String>();
            try {
                FlurryAgent.logPayment(resultCode, data, purchaseInfo);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------
    // openQuitDialog
    // ---------------------------------------------------------------------------------------------------------------------
    private void openQuitDialog()
    {
        // Only queues EMsgBackPressed; any quit prompt is up to the native side when it next
        // processes messages.
        m_GameNativeMsgProcessor.pushMessage(GameNativeMsgProcessor.EMsgBackPressed);
    }
    //----------------------------------------------------------------------------------------------------------------------
    //openApplicationSettings
    //----------------------------------------------------------------------------------------------------------------------
    private void openApplicationSettings()
    {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }
    //----------------------------------------------------------------------------------------------------------------------
    //onRequestPermissionsResult
    //----------------------------------------------------------------------------------------------------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handled by the Permission helper created in onCreate.
        mPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //----------------------------------------------------------------------------------------------------------------------
    //permissionIsGranted
    //----------------------------------------------------------------------------------------------------------------------
    public void permissionIsGranted()
    {
        // Called directly at the end of onCreate; the view is told permissions are ready before
        // the resource path is chosen.
        mView.onViewPermissionReady();

        Log.v(LOG_TAG, "ObbProvider type: " + ObbProvider.getObbProviderTypeString());

        // run download obb observer for GoogleStore
        // otherwise run objResourceReady for AmazonStore or Others
        if( ObbProvider.getObbProviderType() == ObbProvider.ObbProviderType.GOOGLE)
        {
            // On Google builds the expansion-file downloader is created and started; the view
            // stays hidden until onObbResourceReady is reached from that path.
            mObbDownloader = new GooglePlayObbDownloaderClient();
            mObbDownloader.onCreate();
        }
        else {
            onObbResourceReady();
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    //ExitGame
    //----------------------------------------------------------------------------------------------------------------------
    public void ExitGame()
    {
        // Flips the first-run flag to false on the first exit; commit is used because the process
        // is killed right after and an asynchronous apply might not land.
        if(prefs.getBoolean(m_FirstRunID, true)){
            prefs.edit().putBoolean(m_FirstRunID, false).commit();
        }

        try{
            // Kills the whole process rather than finishing the activity, so no further lifecycle
            // callbacks such as onDestroy run.
            android.os.Process.killProcess(android.os.Process.myPid());

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------------------------------
    //onObbResourceReady
    //----------------------------------------------------------------------------------------------------------------------
    public void onObbResourceReady() {
        // After basic req. obb is ready
        mView.setVisibility(View.VISIBLE);
        // Makes the hidden view visible first, then lets it start using the expansion resources.
        mView.onObbResourceReady();
    }

    //----------------------------------------------------------------------------------------------------------------------
    //print signing key hash
    //----------------------------------------------------------------------------------------------------------------------
    private void printKeyHash() {
        try {
            PackageInfo staticInfo = getPackageManager().getPackageInfo(
                    "com.quanevo.mt6",
                    PackageManager.GET_SIGNATURES);

            for (Signature signature : staticInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update( signature.toByteArray() );
                Log.d(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    //----------------------------------------------------------------------------------------------------------------------
    //GetGAIDTask
    //Get Google Advertising ID and send it to the server
    //----------------------------------------------------------------------------------------------------------------------
    public class GetGAIDTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Runs on the background thread; the advertising ID lookup blocks and must not run on the
         * main thread. Returns "ERROR" when the user limits ad tracking, "false" when the lookup
         * threw and left no info, otherwise the ID.
         */
        protected String getForGoogle() {
            AdvertisingIdClient.Info adinfo = null;
            try {
                adinfo = AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext());
                if (adinfo != null) {
                    // A non-null info with tracking limited short-circuits before the ID is read.
                    if(adinfo.isLimitAdTrackingEnabled()) {
                        return "ERROR";
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }  catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            // Each caught exception leaves adinfo null, which ends up as "false".
            return (adinfo != null) ? adinfo.getId() : "false";
        }
        protected String getForAmazon() {
            String result = null;
            ContentResolver resolver = getContentResolver();
            int olat = Settings.Secure.getInt(resolver, "limit_ad_tracking", 2);
            if (olat == 0) {
                result = Settings.Secure.getString(resolver, "advertising_id");
            } else {
                result = null;
            }
            return result;
        }

        /**
         * Only the Google lookup is used; its string result is passed to onPostExecute on the main
         * thread.
         */
        protected String doInBackground(String... params) {

            return getForGoogle();
        }

        protected void onPostExecute(String result) {
            // A null result sends nothing.
            if(result == null)
                return;

            if (result != null && result == "ERROR") {
                return;
            }

            // The result is sent as a query parameter tagged with the google platform, through a
            // RequestToServer task.
            String url = "http://games-studio.example/dev/index.php?idfa_counter=" + result + "&idfa_platform=google";
            RequestToServer requestToServer = new RequestToServer();
            requestToServer.execute(url);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
}
