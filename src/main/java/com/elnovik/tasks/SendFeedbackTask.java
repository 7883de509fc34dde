/*
 * Posts the message to the API root + "/feedback.do" on a background thread. On the main thread,
 * it then calls onReceiveError if the result is null, or onReceiveResult with the server's raw
 * answer.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.locale.LocaleManager;
import com.elnovik.utilities.LogUtils;

/**
 * Posts the feedback message (params[0]) to the content server and reports the answer on the
 * main thread.
 */
public class SendFeedbackTask extends AsyncTask<String, String, String> {

    private static final String TAG = "SendFeedbackTask";
    private HTTPSConnection client;
    private SendFeedbackResult mResult;

    public interface SendFeedbackResult {
        void onReceiveResult(String strResponse);

        void onReceiveError();
    }

    public SendFeedbackTask(Context mContext, SendFeedbackResult result) {
        client = new HTTPSConnection(mContext);
        mResult = result;
    }

    @Override
    protected String doInBackground(String... params) {
        // The message is sent as given, with no encoding or checks here.
        return client.postDataToServer(LocaleManager.getInstance().getApiURL() + "/feedback.do", params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // A null from postDataToServer is the only condition treated as failure. An empty answer
        // still counts as a result.
        if (result == null) {
            LogUtils.LOGI(TAG, "Feedback not sent");
            mResult.onReceiveError();
        } else {
            mResult.onReceiveResult(result);
        }
    }
}
