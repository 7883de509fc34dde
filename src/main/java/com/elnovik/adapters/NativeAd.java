/*
 * Wraps one native ad request behind a NativeAdLoader picked by the constructor: the context-only
 * constructor uses NativeDFPLoader, and the other uses NativeNFALoader bound to a network and cap
 * limiter. loadAd starts the request once. adListener then records fill or failure, tells the
 * NativeAdListener and logs a Flurry event. Once loaded, getProvider finds the provider behind the
 * ad view and reads its priority, which compareTo uses to put higher priorities first.
 * recordImpression and destroy both mark the ad as not recyclable.
 */
package com.elnovik.adapters;

import android.content.Context;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.Network;
import com.elnovik.utilities.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeAd implements Comparable<NativeAd> {
    public interface NativeAdListener {
        void onAdLoaded(NativeAd nativeAd);
    }

    private NativeAdListener listener;

    protected boolean isLoaded = false;
    protected boolean recyclable = true;
    protected boolean impressionRecorded;
    protected boolean isLoading = false;
    protected int priority;

    /**
     * Both callbacks call notifyListener, so the listener's onAdLoaded also fires when loading
     * fails; it has to check isLoaded or recyclable to tell the two cases apart.
     */
    protected AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            recyclable = false;
            notifyListener();

            //log ad failed to load
            Map<String, String> params = new HashMap<>();
            params.put("Type", "Native");
            params.put("Filled","No"); //didn't fill, ad requested - shows failed
            FlurryAgent.logEvent("Ad request", params);
        }

        @Override
        public void onAdLoaded() {
            isLoaded = true;
            notifyListener();

            //log ad loaded
            if (getProvider()!=null){
                Map<String, String> params = new HashMap<>();
                params.put("Type", "Native");
                params.put("Filled","Yes"); //filled because we're inside on AdLoaded
                params.put("Ad network name",getProvider().getProviderName());
                FlurryAgent.logEvent("Ad request", params);
            }
        }
    };



    private NativeAdLoader nativeLoader;

    public NativeAd(Context context) {
        nativeLoader = new NativeDFPLoader(context);
    }

    public NativeAd(Context context, Network network, CapLimit adUnitCapLimiter) {
        nativeLoader = new NativeNFALoader(context, network, adUnitCapLimiter);
    }

    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    /**
     * isLoading is never cleared, so each NativeAd sends at most one request; later calls do
     * nothing, even after a failure.
     */
    public void loadAd() {
        if (!isLoading) {
            nativeLoader.loadAd(adListener);
            isLoading = true;
        }
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean recyclable() {
        return recyclable;
    }

    /**
     * Only the first call has any effect. It also marks the ad as not recyclable so a shown ad is
     * not handed out again; position is used only in the logged event.
     */
    public void recordImpression(int position) {
        if (!impressionRecorded) {
            impressionRecorded = true;
            recyclable = false;
            nativeLoader.recordManualImpression();

            //log native ad impression
            if(getProvider()!=null){
                Map<String, String> params = new HashMap<>();
                params.put("Ad network name",getProvider().getProviderName());
                params.put("Type","Native");
                params.put("Position",String.valueOf(position));
                FlurryAgent.logEvent("Ad impression", params);
            }
        }
    }

    public Network getNetwork() {
        return nativeLoader.getNetwork();
    }

    public NativeAdListener getListener() {
        return listener;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    /**
     * Sorts descending by priority: with another at 5 and this at 2, 5 - 2 = 3 is positive, so
     * this sorts after another.
     */
    @Override
    public int compareTo(NativeAd another) {
        // resolve providers so priorities are up to date
        getProvider();
        another.getProvider();
        return another.priority - priority;
    }

    private NativeAdCarrier.RealAdViewProvider provider;

    /**
     * Resolves lazily and caches the result. Before load it returns null. If no NativeAdCarrier is
     * found under the ad view, provider stays null and the search runs again on the next call.
     */
    public NativeAdCarrier.RealAdViewProvider getProvider() {
        if (provider == null && isLoaded) {
            NativeAdCarrier adCarrier = ViewUtils.firstChildOfType(nativeLoader.getAdView(), NativeAdCarrier.class);
            if (adCarrier != null) {
                provider = adCarrier.getRealAdProvider();
                if (provider != null) {
                    updatePriority();
                }
            }
        }
        return provider;
    }

    /**
     * A null or non-numeric string leaves priority as it was, which starts at 0.
     */
    private void updatePriority() {
        String priorityString = provider.priorityString();
        if (priorityString != null) {
            try {
                priority = Integer.parseInt(priorityString);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * A provider already cached stays cached; clearing isLoaded only prevents a first lookup
     * afterwards.
     */
    public void destroy() {
        nativeLoader.destroy();
        isLoaded = false;
        recyclable = false;
    }

    public boolean hasReachedNetworkCapLimit() {
        return nativeLoader.hasReachedNetworkCapLimit();
    }

    public View getAdView() {
        return nativeLoader.getAdView();
    }
}
