package com.elnovik.adapters;

import android.view.View;

import com.elnovik.nfa.Network;
import com.google.android.gms.ads.AdListener;

/**
 * Loads one native ad view from an ad network.
 */
public interface NativeAdLoader {

    void loadAd(AdListener adListener);

    void recordManualImpression();

    Network getNetwork();

    View getAdView();

    void destroy();

    boolean hasReachedNetworkCapLimit();
}
