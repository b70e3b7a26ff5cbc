/*
 * Supplies the server address and a blocking GET that returns the response body as text, or null.
 */
package com.quamelia.net;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtils {

    private static final String TAG = "NetUtils";

    // The vendor's server; the system property quamelia.baseURL points the app at another one
    public String getBaseURL() {
        return System.getProperty("quamelia.baseURL", "https://apps.vendor.example/");
    }

    public static String executeGetRequest(String url) {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx reply and any exception, such as a malformed URL or no connection, all
            // become null, so callers cannot tell them apart. The call blocks, so it must stay off
            // the main thread.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            Log.w(TAG, "GET failed: " + e);
            return null;
        }
    }
}
