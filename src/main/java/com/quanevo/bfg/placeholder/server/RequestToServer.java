/*
 * An AsyncTask that sends a GET to the first URL given and returns its HTTP status code, or null
 * when the request fails with an IOException, which includes a malformed URL.
 */
package com.quanevo.bfg.placeholder.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

// A plain HTTP GET of the given URL, off the main thread; a failure is logged
public class RequestToServer extends AsyncTask<String, Void, Integer> {
    private static final String LOG_TAG = "RequestToServer";

    @Override
    protected Integer doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                connection.setRequestMethod("GET");
                // Connecting and reading each give up after 10 seconds; the body is never read,
                // only the status code, and the connection is closed in the finally block.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                Log.d(LOG_TAG, urls[0] + ": " + code);
                return code;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, urls[0] + ": " + e);
            return null;
        }
    }
}
