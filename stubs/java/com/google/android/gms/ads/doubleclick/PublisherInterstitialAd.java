// Stand-in for Google Mobile Ads (not served here): a blank interstitial, shown as a no-op.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        request.answer(mAdUnitId, mAdListener, null);
    }

    public void show() {
    }
}
