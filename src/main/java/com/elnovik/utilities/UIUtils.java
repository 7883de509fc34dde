package com.elnovik.utilities;

import android.content.Context;

public final class UIUtils {

    /**
     * 0 is the full list, 1 the collapsed one.
     */
    public static int getListMode(Context context) {
        return SharedPreference.readInteger("list_mode", 0);
    }
}
