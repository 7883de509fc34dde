package com.elnovik.nfa.interstitial;

import com.elnovik.nfa.interstitial.adapters.InterstitialItem;

/**
 * Requests interstitials through InterstitialItems and hears whether they loaded.
 */
public interface InterstitialLoader {

    void requestAd();

    void onAdRequestLoaded(InterstitialItem interstitialItem);

    void showAd(boolean checkPausedState);

    void onAdRequestFailed(InterstitialItem interstitialItem);

    void onDestroy();

    void setStartTime(long time);
}
