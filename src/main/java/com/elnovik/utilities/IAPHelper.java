package com.elnovik.utilities;

import android.content.Context;

/**
 * In-app billing helper; nothing reads it yet.
 */
public class IAPHelper {

    public IAPHelper(Context context) {
    }
}
