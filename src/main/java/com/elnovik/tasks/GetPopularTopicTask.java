/*
 * Loads topic data for a drawer search view. It fetches either the current locale's popular
 * sections file or, when built for search, autocomplete suggestions for a query. doInBackground
 * picks the URL from the current locale, and onPostExecute passes the raw response to the view. A
 * search also logs an analytics event with the query and the number of results. An optional
 * progress bar shows from onPreExecute until the task finishes or is cancelled.
 */
package com.elnovik.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.elnovik.connection.HTTPSConnection;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.locale.LocaleManager;
import com.elnovik.locale.SourceLocale;
import com.elnovik.menu.DrawerSearchTopicView;
import com.elnovik.utilities.UrlEncoder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("HandlerLeak")
public class GetPopularTopicTask extends AsyncTask<String, String, String> {

    private Context context;
    private boolean bIsFromSearch;
    private ElnoVikApplication mApplication;
    private DrawerSearchTopicView mDrawerSearchTopicView;
    private HashMap<String, String> flurryParams;
    private String searchString;
    /**
     * Set in onCancelled and checked only once, at the start of doInBackground.
     */
    private boolean isTaskCancled = false;
    private ProgressBar searchProgress = null;

    public GetPopularTopicTask(Context mContext, DrawerSearchTopicView mDrawerSearchTopicView, boolean bIsfromSearch) {
        this.mDrawerSearchTopicView = mDrawerSearchTopicView;
        this.bIsFromSearch = bIsfromSearch;
        mApplication = ElnoVikApplication.getinstance();
        context = mContext;
    }

    public void setSearchProgress(ProgressBar searchProgress) {
        // Must be set before execute for the bar to appear in onPreExecute.
        this.searchProgress = searchProgress;
    }

    @Override
    protected void onPreExecute() {
        if (null != this.searchProgress)
            this.searchProgress.setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        if (isTaskCancled)
            return null;
        SourceLocale src = LocaleManager.getInstance().getCurrentLocale();
        // Popular mode ignores params and reads the locale's sections file from its config
        // directory.
        String webServiceUrl = src.getStaticContentHost() + src.configDir() + "/sections.json";
        if (bIsFromSearch) {
            searchString = params[0];
            // Only search mode reads params[0]; the query is URL-encoded so it can sit in the path
            // as a file name ending in ".json".
            webServiceUrl = src.getStaticContentHost() + "api4/" + src.getSubsystem() + "/autocomplete/" + UrlEncoder.encode(params[0]) + ".json";
        }
        HTTPSConnection httpsConnection = new HTTPSConnection(context);
        // Whatever the connection returns is passed unchanged to onPostExecute.
        return httpsConnection.getDataFromServer(webServiceUrl);
    }

    @Override
    protected void onPostExecute(String result) {
        if (null != this.searchProgress)
            this.searchProgress.setVisibility(View.GONE);
        if (bIsFromSearch) {
            mDrawerSearchTopicView.setSearchResult(result);
            mDrawerSearchTopicView.showSearchData();
            flurryParams = new HashMap<String, String>();
            flurryParams.put("Search string", searchString);
            int numberResult = 0;
            try {
                // A result that does not parse as a JSON array leaves the count at 0, and the
                // event is still logged.
                JSONArray jsonArray = new JSONArray(result);
                numberResult = jsonArray.length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (flurryParams != null) {
                flurryParams.put("Number of search results", Integer.toString(numberResult));
                FlurryAgent.logEvent("User searched for topics", flurryParams);
            }
        } else {
            mDrawerSearchTopicView.setPopularResult(result);
            mDrawerSearchTopicView.showPopularTopic();

        }

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        // onPostExecute is not called after a cancel, so the bar must be hidden here too.
        if (null != this.searchProgress)
            this.searchProgress.setVisibility(View.GONE);
        // Stops doInBackground from fetching if the cancel comes before it starts.
        isTaskCancled = true;
        super.onCancelled();
    }
}
