/*
 * Wraps one PublisherAdView for a DFP ad unit and serves it through the NativeAdLoader calls:
 * loadAd starts a request, getAdView hands out the view and destroy releases it. The view also
 * holds a NativeAdCarrier that names this loader as its provider.
 */
package com.elnovik.adapters;

import android.content.Context;
import android.view.View;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.Network;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

/**
 * A DFP native ad for the app config's unit id (getDFPNativeUnitID).
 */
public class NativeDFPLoader implements NativeAdLoader, NativeAdCarrier.RealAdViewProvider {

    private PublisherAdView mAdView;

    public NativeDFPLoader(Context context) {
        this(context, ElnoVikApplication.getDFPNativeUnitID());
    }

    /**
     * NativeNFALoader also uses this constructor, passing its network's unit id instead of the app
     * config's.
     */
    protected NativeDFPLoader(Context context, String adUnitId) {
        mAdView = new PublisherAdView(context);
        mAdView.setAdUnitId(adUnitId);
        mAdView.addView(new NativeAdCarrier(context, this));
    }

    @Override
    public void loadAd(AdListener adListener) {
        // The listener is set before the request so it gets that load's callbacks.
        mAdView.setAdListener(adListener);
        mAdView.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public void recordManualImpression() {
        mAdView.recordManualImpression();
    }

    /**
     * Gives null here; NativeNFALoader returns its network instead.
     */
    @Override
    public Network getNetwork() {
        return null;
    }

    @Override
    public View getAdView() {
        return mAdView;
    }

    @Override
    public void destroy() {
        mAdView.destroy();
    }

    @Override
    public boolean hasReachedNetworkCapLimit() {
        // Always false, so a DFP loader never reports reaching a cap.
        return false;
    }

    @Override
    public String priorityString() {
        return null;
    }

    @Override
    public String getProviderName() {
        return "DFP";
    }
}
