/*
 * Covers the device services JProxy offers the engine: storage paths and file checks, writing
 * images to the gallery, system info and language, connectivity, keeping the screen on, the soft
 * keyboard, permission requests through mPermissions with a PermissionCallback, and exiting the
 * game. Each test sets conditions through Robolectric's shadows for connectivity, input method,
 * package manager and process, then reads back what the code did.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DeviceTest extends AppHarness {

    @Test
    public void pathsFollowThePackageAndTheStorages() throws Exception {
        start();
        // Both static paths are set to empty so the checks below start from an empty value.
        JProxy.m_srDocumentsPath = "";
        JProxy.m_srExternalResourcesPath = "";
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(activity.getFilesDir().getAbsolutePath(), JProxy.getDocumentsPath());
        assertEquals("main.4.com.quanevo.cc5.obb", JProxy.getMainObbFileName());
        // The main obb name and path are built from the package; the path sits under a lower-case
        // android/obb folder on external storage.
        assertEquals(storage + "/android/obb/com.quanevo.cc5/main.4.com.quanevo.cc5.obb", JProxy.getExternalResourcesPathMainObb());

        // The resources path stays empty until a pak file exists in the obb folder, after which
        // that folder is returned.
        assertEquals("", JProxy.getExternalResourcesPath());
        File pak = new File(storage + "/android/obb/com.quanevo.cc5/1024.pak");
        pak.getParentFile().mkdirs();
        pak.createNewFile();
        assertEquals(storage + "/android/obb/com.quanevo.cc5", JProxy.getExternalResourcesPath());
        assertTrue(JProxy.checkIfFileExist(pak.getPath()));
        // checkIfFileExist is true for the file but false for its folder.
        assertFalse(JProxy.checkIfFileExist(pak.getParent()));

        String images = JProxy.getExternalImagesPath();
        // Asking for the images path creates the folder, named after the game's title, under
        // Pictures.
        assertEquals(storage + "/Pictures/Hidden Objects - Christmas Spirit 3 (Free To Play)/", images);
        assertTrue(new File(images).isDirectory());
        assertNotNull(JProxy.getAssetManager());
    }

    @Test
    public void picturesAreWrittenAndRegisteredWithTheGallery() throws Exception {
        start();
        String path = JProxy.getExternalImagesPath() + "shot.png";
        // The length argument 3 means only the first three of the four bytes are written, and the
        // path is then handed to the media scanner.
        JProxy.setImageToGallery(path, new byte[]{1, 2, 3, 4}, 3);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void systemConnectionSleepAndKeyboard() throws Exception {
        startEngine();
        // These values come from the Robolectric environment: API level 35 and the English locale.
        assertTrue(JProxy.getSystemInfo().contains("OS API Level: 35"));
        assertEquals("en", JProxy.getSystemLanguage());
        assertTrue(JProxy.hasConnection());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and both the wifi and mobile entries is what makes
        // hasConnection report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertFalse(JProxy.hasConnection());

        // Disabling the sleep timer sets keep-screen-on on the game view, and enabling it clears
        // the flag.
        JProxy.DisableSleepTimer();
        assertTrue(activity.mView.getKeepScreenOn());
        JProxy.EnableSleepTimer();
        assertFalse(activity.mView.getKeepScreenOn());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(activity).setCurrentFocus(activity.mView); // the device's focus
        JProxy.showVirtualKeyboard(true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        JProxy.showVirtualKeyboard(true);
        // With no focused view, hiding must still close the keyboard shown just before.
        shadowOf(activity).setCurrentFocus(null);
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    /**
     * Records each callback in the order received; askAgain is the answer both denial callbacks
     * return.
     */
    private static class Answers implements PermissionCallback {
        final List<String> calls = new ArrayList<String>();
        boolean askAgain = true;

        @Override public void onPermissionsGranted() { calls.add("granted"); }
        @Override public boolean onPermissionPreviouslyDenied(String permission) { calls.add("denied " + permission); return askAgain; }
        @Override public boolean onPermissionDisabled(String permission) { calls.add("disabled " + permission); return askAgain; }
    }

    @Test
    public void permissionsAreAskedAsTheCallbackAnswers() throws Exception {
        start();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        Answers answers = new Answers();
        // On the first ask a real system request is made for the permission.
        activity.mPermissions.getPermission(storage, answers);
        assertEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // asked before, no rationale: disabled; asking again opens the app's settings, with no request that the system denies at once
        start();
        // A new activity with no rationale shown is taken as a disabled permission; askAgain is
        // true, so the app's settings screen opens.
        activity.mPermissions.getPermission(storage, answers);
        assertEquals("disabled " + storage, answers.calls.get(0));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        start();
        // With a rationale to show and askAgain false, the callback hears denied and no request is
        // made.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        answers.askAgain = false;
        activity.mPermissions.getPermission(storage, answers);
        assertEquals("denied " + storage, answers.calls.get(1));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        // Empty arrays call no callback, so the count stays at 2; a granted result then calls
        // onPermissionsGranted.
        activity.onRequestPermissionsResult(200, new String[0], new int[0]); // cancelled: neither granted nor asked again
        assertEquals(2, answers.calls.size());
        shadowOf(activity.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(200, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("granted", answers.calls.get(2));
    }

    @Test
    public void exitGameClearsTheFirstRunFlagAndEndsTheProcess() throws Exception {
        start();
        // Exiting must set firstrun to false in activity_pref and kill the process.
        JProxy.ExitGame();
        assertFalse(activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
