package com.elnovik.nfa.interstitial.adapters;

import android.content.Context;

import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.InterstitialLoader;

/**
 * One network's interstitial: requested, then reported loaded or failed to its loader.
 */
public interface InterstitialItem {

    boolean canShowAd();

    void showAd();

    void requestAd();

    Network getNetwork();

    void destroy();

    void start();

    void stop();

    class InterstitialItemFactory {
        // DFP is the only ad SDK in the app, so every network is requested through it.
        public static InterstitialItem getInterstitialItem(Context context, InterstitialLoader loader, Network network) {
            return new InterstitialDFPAdapter(context, loader, network);
        }
    }
}
