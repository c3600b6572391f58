package com.quanevo.bfg.placeholder.downloader;

import android.util.Log;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;

// Checks the main OBB file for the Google store; a missing file would come from Google Play's expansion download,
// behind Google's licensing check, which this build does not have: it is reported as failed and the game waits
public class GooglePlayObbDownloaderClient {
    private static final String LOG_TAG = "ObbDownloaderClient";

    /**
     * Once true, later checks do nothing, so onObbResourceReady is called at most once per
     * instance.
     */
    private boolean m_bResourcesReady = false;

    public void onCreate() {
        // Checked on create, start and resume, so a file added while away is found on the next
        // resume.
        checkObb();
    }

    public void onStart() {
        checkObb();
    }

    public void onResume() {
        checkObb();
    }

    public void onStop() {
        Log.d(LOG_TAG, "stopped, resources ready: " + m_bResourcesReady);
    }

    private void checkObb() {
        if (m_bResourcesReady) return;
        String obbPath = JProxy.getExternalResourcesPathMainObb();
        if (JProxy.checkIfFileExist(obbPath)) {
            m_bResourcesReady = true;
            GameActivity.getGameActivity().onObbResourceReady();
        } else {
            // Logged on every check until the file turns up.
            Log.e(LOG_TAG, "download failed: " + obbPath + " is missing and the expansion download is not available");
        }
    }
}
