/*
 * Sends GET and POST requests through one static OkHttp client that every instance shares, so all
 * calls share its connection pool. The synchronous calls block the calling thread and turn any
 * failure into "" or null, while postDataAsync leaves the answer to the caller's Callback.
 */
package com.elnovik.connection;

import android.content.Context;

import com.elnovik.utilities.LogUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

/**
 * HTTP calls to the app's servers, all through one OkHttp client.
 */
public class HTTPSConnection {

    private static final String TAG = "HTTPSConnection";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * The context is not kept.
     */
    public HTTPSConnection(Context context) {
    }

    /**
     * GET; the body, or "" on any failure or a non-2xx answer.
     */
    public String getDataFromServer(String url) {
        try {
            Response response = sClient.newCall(new Request.Builder().url(url).build()).execute();
            // The body is read before the status check, so a non-2xx answer's body is read and
            // then dropped.
            String body = response.body().string();
            return response.isSuccessful() ? body : "";
        } catch (Exception e) {
            // Network errors, an unreadable body and an invalid url all end here and give "",
            // which callers cannot tell from an empty 2xx body.
            LogUtils.LOGE(TAG, "GET " + url + " failed: " + e);
            return "";
        }
    }

    public void postDataAsync(String url, String json, Callback callback) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        // enqueue returns at once; the callback runs on an OkHttp worker thread, not the main
        // thread.
        sClient.newCall(request).enqueue(callback);
    }

    /**
     * Synchronous POST of a text body; the answer's body, or null on failure.
     */
    public String postDataToServer(String url, String body) {
        try {
            Request request = new Request.Builder().url(url).post(RequestBody.create(TEXT, body)).build();
            Response response = sClient.newCall(request).execute();
            String answer = response.body().string();
            return response.isSuccessful() ? answer : null;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "POST " + url + " failed: " + e);
            return null;
        }
    }
}
