/*
 * Wraps one PublisherInterstitialAd for a network. Load results go back to the InterstitialLoader
 * with this adapter as the argument, so the loader can tell which network answered. The loader
 * calls requestAd, waits for one of the callbacks, and then calls showAd. destroy drops the ad,
 * after which canShowAd returns false.
 */
package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * A DFP interstitial for the network's unit id, or the app config's one when there is no network.
 */
public class InterstitialDFPAdapter implements InterstitialItem {

    private PublisherInterstitialAd mInterstitialAd;
    private Network mNetwork;

    public InterstitialDFPAdapter(Context context, InterstitialLoader loader) {
        // Without a network, the constructor below takes the unit id from ElnoVikApplication, and
        // getNetwork returns null.
        this(context, loader, null);
    }

    public InterstitialDFPAdapter(Context context, final InterstitialLoader loader, Network network) {
        mNetwork = network;
        mInterstitialAd = new PublisherInterstitialAd(context);
        // The unit id must be set before the first loadAd call, which is why it is set here in the
        // constructor.
        mInterstitialAd.setAdUnitId(network != null ? network.getAdUnitId() : ElnoVikApplication.getDFPInterstitialUnitID());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Passes the adapter rather than the ad, so the loader can call showAd or
                // getNetwork on it.
                loader.onAdRequestLoaded(InterstitialDFPAdapter.this);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                loader.onAdRequestFailed(InterstitialDFPAdapter.this);
            }
        });
    }

    @Override
    public boolean canShowAd() {
        // True from construction until destroy clears the ad. It does not check whether a load has
        // completed.
        return mInterstitialAd != null;
    }

    @Override
    public void showAd() {
        // Call this only while canShowAd is true. After destroy, the ad reference is null.
        mInterstitialAd.show();
    }

    @Override
    public void requestAd() {
        // Each call builds a fresh request with no targeting.
        mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public Network getNetwork() {
        return mNetwork;
    }

    @Override
    public void destroy() {
        mInterstitialAd = null;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
