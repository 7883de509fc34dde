// Stand-in for Google Mobile Ads (not served here): a view holding a blank placeholder ad once loaded.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdView extends FrameLayout {

    private String mAdUnitId;
    private AdListener mAdListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        request.answer(mAdUnitId, mAdListener, this);
    }

    public void recordManualImpression() {
    }

    public void destroy() {
        removeAllViews();
    }
}
