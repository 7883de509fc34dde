// Stand-in for the Crashlytics crash reporter: writes its log lines and exceptions to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logged exception", throwable);
    }
}
