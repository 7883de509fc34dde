// Stand-in for Google Mobile Ads (not served here): a request fills when the unit id is not empty.
package com.google.android.gms.ads.doubleclick;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

public final class PublisherAdRequest {

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }

    // Answers on the main looper: a blank placeholder ad in adView (if any), or no fill (error 3).
    void answer(final String adUnitId, final AdListener listener, final ViewGroup adView) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    listener.onAdFailedToLoad(3);
                    return;
                }
                if (adView != null) {
                    adView.addView(new View(adView.getContext()));
                }
                listener.onAdLoaded();
            }
        });
    }
}
