/*
 * Answers connectivity questions from the system's active network info. Both checks report false
 * when there is no active network.
 */
package com.elnovik.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A null info means no active network, so the check short-circuits to false.
        return info != null && info.isConnected();
    }

    public static boolean isUsingWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Any connected type other than Wi-Fi, such as mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
