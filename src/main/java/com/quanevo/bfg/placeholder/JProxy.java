/*
 * Gathers static helpers that resolve storage paths, report device and network state, and forward
 * store, billing, ads, rating, keyboard and analytics requests to the current GameActivity or App
 * instance. Two path lookups are cached in static fields after their first non-empty result. The
 * expansion-archive path depends on the type ObbProvider reports. Calls that change the view or
 * gallery are posted to the UI thread. The rest run on the caller's thread, so
 * GameActivity.getGameActivity() must already return a live activity whenever those helpers are
 * used.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.FirebaseWrapper;
import com.quanevo.bfg.placeholder.AppAnalytics.SessionEvent;
import com.quanevo.bfg.placeholder.utils.ImageGallery;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class JProxy
{
    /**
     * An empty string means the path is not resolved yet, so a lookup that yields empty is simply
     * repeated on the next call.
     */
    static public String m_srDocumentsPath = "";
    static public String m_srExternalResourcesPath = "";

    static public String getDocumentsPath () {
        if (!m_srDocumentsPath.isEmpty()) {
            return m_srDocumentsPath;
        }

        // Resolved once from the app's internal files directory and reused on every later call.
        m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();
        return m_srDocumentsPath;
    }

    /**
     * Builds the main archive name from a fixed 4 and the package name. Package a.b with a GOOGLE
     * type gives main.4.a.b.obb, and with INTERNAL_APK it gives main_4_a_b.jet. If the package
     * lookup throws, the result is an empty string.
     */
    static public String getMainObbFileName () {

	    String result = "";
        try {
            App app = App.getApp();
            PackageManager manager = app.getPackageManager();
            String packageName = app.getPackageName();
            int versionCode = manager.getPackageInfo(packageName, 0).versionCode;
            String obb_ext = ".obb";

	        ObbProvider.ObbProviderType obbType = ObbProvider.getObbProviderType();
	        if (obbType == ObbProvider.ObbProviderType.INTERNAL_APK) {
		        obb_ext = ".jet";
            }

            result = "main." + 4 + "." + packageName;
            if (obbType == ObbProvider.ObbProviderType.INTERNAL_APK) {
	            // The dots are replaced before the extension is appended, so the extension keeps
	            // its own dot.
	            result = result.replace('.', '_');
            }
            result = result + obb_ext;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * INTERNAL_APK returns the bare file name. EXTERNAL and GOOGLE prefix it with the external
     * storage root, then /android/obb/, then the package name. UNKNOWN gives an empty string.
     */
    static public String getExternalResourcesPathMainObb () {

    	ObbProvider.ObbProviderType obbType = ObbProvider.getObbProviderType();
        String obb_path = "";
        if (obbType == ObbProvider.ObbProviderType.INTERNAL_APK) {
        	obb_path = getMainObbFileName();
        } else
        if (obbType == ObbProvider.ObbProviderType.EXTERNAL || obbType == ObbProvider.ObbProviderType.GOOGLE) {
            App app = App.getApp();
            String obb_filename = getMainObbFileName();
            obb_path = Environment.getExternalStorageDirectory().toString() + "/android/obb/" +
                    app.getPackageName() + "/" + obb_filename;

        } else
        if (obbType == ObbProvider.ObbProviderType.UNKNOWN) {
            obb_path = "";
        }

        return obb_path;
    }

    /**
     * Creates the Pictures folder on external storage, then a game-specific folder inside it, and
     * returns that folder with a trailing slash. It goes one level at a time because mkdir creates
     * only the last directory of a path.
     */
    static public String getExternalImagesPath () {
        String path = Environment.getExternalStorageDirectory().toString();
        File file = new File(path + "/Pictures");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(path + "/Pictures" + "/Hidden Objects - Christmas Spirit 3 (Free To Play)");
        if (!file.exists()) {
            file.mkdir();
        }

        path = path + "/Pictures" + "/Hidden Objects - Christmas Spirit 3 (Free To Play)";
        path = path + "/";
        return path;
    }

    public static void setImageToGallery (final String filePath, final byte[] pImageData, final int nImageDataSize) {
        // The runnable keeps a reference to the caller's byte array until it runs on the UI
        // thread.
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageGallery.setImageToGallery(filePath, pImageData, nImageDataSize);
            }
        });
    }

    static public boolean checkIfFileExist (String file_name) {
        File file = new File(file_name);
        // A directory with this name counts as absent.
        return file.exists() && !file.isDirectory();
    }

    /**
     * Checks each storage volume for the package's obb folder containing 1024.pak and caches the
     * first folder that matches. If no volume has it, the result is empty and the volumes are
     * scanned again on the next call.
     */
    static public String getExternalResourcesPath () {

        if (!m_srExternalResourcesPath.isEmpty()) {
            return m_srExternalResourcesPath;
        }

        App app = App.getApp();
        String packageName = app.getPackageName();
        String path = "";
        List<StorageUtils.StorageInfo> storageInfoList = StorageUtils.getStorageList();
        for(int i = 0; i < storageInfoList.size(); ++i)
        {
            path = storageInfoList.get(i).path + "/android/obb/" + packageName;
            if (checkIfFileExist(path + "/1024.pak")) {
                m_srExternalResourcesPath = path;
                break;
            }
        }

        return m_srExternalResourcesPath;
    }

    /**
     * Returns a newline-separated, human-readable report of JVM properties and Build fields.
     */
    static public String getSystemInfo () {
        String sInfo = "System info:";

        sInfo += "\nOS vendor: " + System.getProperty("java.vendor");
        sInfo += "\nOS vendor url: " + System.getProperty("java.vendor.url");
        sInfo += "\nOS name: " + System.getProperty("os.name");
        sInfo += "\nOS architecture: " + System.getProperty("os.arch");
        sInfo += "\nOS kernel version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        sInfo += "\nOS codename : " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
        sInfo += "\nOS API Level: " + Build.VERSION.SDK_INT;
        sInfo += "\nManufacturer: " + Build.MANUFACTURER;
        sInfo += "\nDevice: " + Build.DEVICE;
        sInfo += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

        return sInfo;
    }

    static public AssetManager getAssetManager () {
        return GameActivity.getGameActivity().getAssets();
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network, returning true at the first connected
     * one. A null NetworkInfo counts as not connected.
     */
    static public boolean  hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * Runs only when online. fetchAndActivate starts an asynchronous fetch, so the URL read next
     * comes from whatever config is active at that moment. Any exception is printed and swallowed.
     */
    static public void ShowMoreGames () {
        try {
       if (JProxy.hasConnection()) {
            FirebaseWrapper.mFirebaseRemoteConfig.fetchAndActivate();
            String url = FirebaseWrapper.mFirebaseRemoteConfig.getString("more_games_2_url_ek3_f2p");
            GameActivity.getGameActivity().showMoreGamesScreen(url);
       }
        }catch (Exception e) {
       e.printStackTrace();
        }
    }
    /**
     * Differs from ShowMoreGames only by its lower-case name. It forwards the given URL unchanged
     * instead of reading one from remote config.
     */
    static public void showMoreGames (String url) {
        GameActivity.getGameActivity().showMoreGames(url);
    }

    static public void ExitGame () {
        GameActivity.getGameActivity().ExitGame();
    }

    static public void rateDialog () {
        GameActivity.getGameActivity().rateDialog();
    }

    static public void rateGame () {
        GameActivity.getGameActivity().rateApp();
    }

    static public void sendMail (String email) {
            GameActivity.getGameActivity().sendMail(email);
    }


    static public void showPage (String url) {
        GameActivity.getGameActivity().showPage(url);
    }

    static public void showDominiAppPage (String url) {
        GameActivity.getGameActivity().showDominiAppPage(url);
    }

    static public boolean isUnlocked () {
        return GameActivity.getGameActivity().m_bIsUnlocked;
    }

    static public boolean isAppRated () {
        return GameActivity.getGameActivity().isAppRated();
    }

    static public void unlockGame () {
        GameActivity.getGameActivity().unlockGame();
    }

    static public void saveUnlockState () {
        GameActivity.getGameActivity().saveUnlockState();
    }

    /**
     * Splits a semicolon-separated id list, which StringTokenizer does while skipping empty
     * tokens, so "a;;b" yields [a, b]. Those ids are then sent in a details request to the billing
     * service.
     */
    static public void requestPurchaseItemInfo (String listIds) {
        StringTokenizer tokenizer = new StringTokenizer(listIds, ";");
        ArrayList<String> ids = new ArrayList<String>(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            ids.add(tokenizer.nextToken());
        }
        String[] tempIds = new String[ids.size()];
        tempIds = ids.toArray(tempIds);
        GameActivity.getGameActivity().getBillingService().requestDetails(tempIds);
    }

    static public void startPurchaseItem (String itemId, String itemName, String itemPrice, String itemTag) {
        // Only itemId reaches the billing call, paired with an empty string. Name, price and tag
        // are not used here.
        GameActivity.getGameActivity().getBillingService().purchase(itemId, "");
          }

    static public void consumePurchaseItem (String itemId) {
        GameActivity.getGameActivity().getBillingService().consume(itemId);
    }

    static public void showVideoAds () {
        GameActivity.getGameActivity().getVideoAdsManager().showVideoAds();
    }

    /**
     * Keeping the screen on means changing the view, so the change is posted to the UI thread.
     * EnableSleepTimer below undoes it the same way.
     */
    static public void DisableSleepTimer () {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(true);
            }
        });
    }

    static public void EnableSleepTimer () {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(false);
            }
        });
    }

    static public String getSystemLanguage () {
        return Locale.getDefault().getLanguage();
    }

    /**
     * A null argument throws when it is unboxed. Showing uses a SHOW_FORCED toggle, so a call made
     * while the keyboard is already visible can hide it. Hiding uses the window token of the
     * activity's decor view.
     */
    static public void showVirtualKeyboard (Boolean isShow)
    {
        App app = App.getApp();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (isShow)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            imm.hideSoftInputFromWindow (GameActivity.getGameActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Logs the bare event to Flurry, then mirrors it as a select_content event with the event name
     * as its id, category and item name.
     */
    public static void sendFlurry (String eventName) {
        FlurryAgent.logEvent(eventName);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("item_id", eventName);
        params.put("item_category", eventName);
        params.put("item_name", eventName);
        params.put("content_type", "game");
        AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), "select_content", params);
    }

    /**
     * In the mirrored select_content event, eventName becomes item_id, paramName becomes
     * item_category and paramValue becomes item_name.
     */
    public static void sendFlurry (String eventName, String paramName, String paramValue) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(paramName, paramValue);
        FlurryAgent.logEvent(eventName, params);
        HashMap<String, Object> contentParams = new HashMap<String, Object>();
        contentParams.put("item_id", eventName);
        contentParams.put("item_category", paramName);
        contentParams.put("item_name", paramValue);
        contentParams.put("content_type", "game");
        AnalyticsWrapper.sendEvent(GameActivity.getGameActivity(), "select_content", contentParams);
    }

    /**
     * Parses params as a JSON object and copies each top-level key and value into the SessionEvent
     * before sending it. An empty object has null names, so the event is sent with no params.
     * Invalid JSON throws before sendEvent, so nothing is sent and the error is only printed.
     */
    public static void sendAnalyticsJson (String name, String params) {
        try
        {
           SessionEvent event = new SessionEvent(name);

        JSONObject obj = new JSONObject(params);
        JSONArray names = obj.names();
        if (names != null) {
           for (int i = 0; i < names.length(); i++) {
              event.addParam(names.getString(i), obj.get(names.getString(i)));
           }
        }
        event.sendEvent();
        }
        catch(Exception e)
        {
       e.printStackTrace();
        }
    }

}
