/*
 * Asks the server to delete this device's push registration, off the main thread. doInBackground
 * reads a stored device hash and registration id. It goes on only when both are set and exactly
 * two parameters are given: a content host and a subsystem. It then builds a JSON body from the
 * two stored values and posts it through the HTTPSConnection made in the constructor. Only the
 * callback sees the outcome: it logs the status and, on 200, clears a stored hash string.
 */
package com.elnovik.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.elnovik.connection.HTTPSConnection;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class DeleteRegistrationTaskV7 extends AsyncTask<String, String, String> {

    private static final String TAG = "GCM DelTask";
    private HTTPSConnection client;

    public DeleteRegistrationTaskV7(Context mContext) {
        super();
        client = new HTTPSConnection(mContext);

    }

    @Override
    protected String doInBackground(String... params) {

        // -1 is the default when no hash is stored, and the check below treats it as missing.
        long hash = SharedPreference.readLong("dev_hash", -1);
        String regId = SharedPreference.readString("gcm_reg_id", "");

        if (TextUtils.isEmpty(regId) || hash == -1) {
            LogUtils.LOGI(TAG, "regId and hash must be valid, deletion wont be executed");

        } else {
            if (null == params || params.length != 2) {
                LogUtils.LOGE(TAG, "wrong usage\n param#0 = contentHost , param#1 = subsystem");

            } else {

                // The host and the formatted path are joined with no separator, so a host "H/" and
                // subsystem "S" give "H/api7/S/delete_android_device_token.do".
                String webServiceUrl = params[0] + String.format("api7/%s/delete_android_device_token.do", params[1]);
                Gson gson = new Gson();
                JsonObject jo = new JsonObject();
                // The posted body has the form {"deviceHash": <hash>, "deviceToken": <regId>}.
                jo.add("deviceHash", new JsonPrimitive(hash));
                jo.add("deviceToken", new JsonPrimitive(regId));
                String entity = gson.toJson(jo);

                client.postDataAsync(webServiceUrl, entity, new Callback() {


                    @Override
                    public void onFailure(Request request, IOException e) {

                        LogUtils.LOGI(TAG, "Error un-registering for reply " + e.getMessage());

                    }

                    @Override
                    public void onResponse(Response response) throws IOException {

                        int responseCode = response.code();

                        // Only a 200 clears the stored value; 404 counts as already removed and
                        // leaves it, and any other code is just logged.
                        if (responseCode == 200) {
                            LogUtils.LOGI(TAG, "Deleted successfully");
                            SharedPreference.writeString("noti_dev_hash", "");
                        } else if (responseCode == 404) {
                            LogUtils.LOGI(TAG, "Already deleted...");
                        } else {
                            LogUtils.LOGI(TAG, "boom something else went wrong");
                        }
                        // The body is closed after every branch above, so the response is released
                        // whatever the status.
                        response.body().close();

                    }
                });
            }


        }

        // The return value carries no outcome; success or failure is seen only in the callback.
        return "";
    }


}
