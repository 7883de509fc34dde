package com.elnovik.adapters;

import android.content.Context;
import android.view.View;

/**
 * An empty view in a native ad's view tree that tells which provider filled the ad.
 */
public class NativeAdCarrier extends View {

    public interface RealAdViewProvider {
        String priorityString();

        String getProviderName();
    }

    private RealAdViewProvider mProvider;

    public NativeAdCarrier(Context context, RealAdViewProvider provider) {
        super(context);
        mProvider = provider;
    }

    public RealAdViewProvider getRealAdProvider() {
        return mProvider;
    }
}
