/*
 * Static wrappers that pass a tag and message to Android's log at the info, debug or error level.
 */
package com.elnovik.utilities;

import android.util.Log;

public final class LogUtils {

    public static void LOGI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LOGD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
