/*
 * Sends a GET to the API root + "/report/" + getReport() + "?url=" + the encoded link. Subclasses
 * override getReport to change only the event name.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.UrlEncoder;

/**
 * Tells the content server that the item link in params[0] was opened.
 */
public class ReportItemOpenedTask extends AsyncTask<String, Void, String> {

    private HTTPSConnection client;

    public ReportItemOpenedTask(Context mContext) {
        client = new HTTPSConnection(mContext);
    }

    @Override
    protected String doInBackground(String... params) {
        // The server's raw answer is returned as the task's result. This class does not override
        // onPostExecute.
        return client.getDataFromServer(LocaleManager.getInstance().getApiURL()
                + "/report/" + getReport() + "?url=" + UrlEncoder.encode(params[0]));
    }

    /**
     * With "opened", the path becomes ".../report/opened?url=...".
     */
    protected String getReport() {
        return "opened";
    }
}
