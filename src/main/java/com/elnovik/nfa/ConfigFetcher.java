/*
 * Fetches the interstitial config from the content server on a background thread and parses it
 * with Gson into an NFAResponse. The listener is then called back on the main thread. A response
 * with no networks counts as an error.
 */
package com.elnovik.nfa;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.locale.LocaleManager;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Fetches the NFA config (ad networks and cap) from the content server.
 */
public class ConfigFetcher {

    public interface onConfigFetchedListener {
        void onFetched(NFAResponse response);

        void onError();
    }

    private Context mContext;

    public ConfigFetcher(Context context) {
        mContext = context;
    }

    /**
     * Both listener methods run on the main thread, from onPostExecute. Exactly one of them is
     * called per fetch.
     */
    public void fetchInterstitialConfig(final onConfigFetchedListener listener) {
        new AsyncTask<Void, Void, NFAResponse>() {
            @Override
            protected NFAResponse doInBackground(Void... params) {
                String url = LocaleManager.getInstance().getApiURL() + "/nfa/interstitial.json";
                try {
                    // For a null or empty body, Gson returns null. That null is handled as an
                    // error below.
                    return new Gson().fromJson(new HTTPSConnection(mContext).getDataFromServer(url), NFAResponse.class);
                } catch (JsonParseException e) {
                    // Malformed JSON is not thrown to the caller; it becomes null and then
                    // onError.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(NFAResponse response) {
                // Only the networks list is checked here, so a fetched response may still carry a
                // null capLimit.
                if (response == null || response.getNetworks() == null) {
                    listener.onError();
                } else {
                    listener.onFetched(response);
                }
            }
        }.execute();
    }
}
