/*
 * Loads and shows one DFP interstitial through InterstitialDFPAdapter, reporting requests and
 * fills to Flurry. The constructor registers for activity lifecycle events and requests an ad at
 * once. A loaded ad is shown right away only if loading took under three seconds and MainActivity
 * is not paused; otherwise it is kept until showAd is called. A cap limiter, keyed by the DFP
 * interstitial unit ID, is consulted before each show, and an impression is recorded after each
 * show.
 */
package com.elnovik.nfa.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.elnovik.MainActivity;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.nfa.interstitial.adapters.InterstitialDFPAdapter;
import com.elnovik.nfa.interstitial.adapters.InterstitialItem;
import com.elnovik.utilities.SharedPreference;

import java.util.HashMap;
import java.util.Map;

public class DFPInterstitialManager implements InterstitialLoader, Application.ActivityLifecycleCallbacks {

    private boolean isPaused;
    private InterstitialDFPAdapter interstitialDFPAdapter;
    private InterstitialItem mInterstitialItem;

    private long requestStart;
    private long requestEnd;

    private CapLimiter mAdUnitCapLimiter;

    /**
     * Sets up a CapLimiter with CapLimit(1, 1) for this unit and registers lifecycle callbacks
     * before the first requestAd. onDestroy must be called to unregister them.
     */
    public DFPInterstitialManager(Context context) {
        interstitialDFPAdapter = new InterstitialDFPAdapter(context, this);
        CapLimit capLimit = new CapLimit(1, 1);
        mAdUnitCapLimiter =  new CapLimiter(ElnoVikApplication.getDFPInterstitialUnitID(), capLimit);
        ElnoVikApplication.getinstance().registerActivityLifecycleCallbacks(this);
        requestAd();
    }

    @Override
    public void requestAd() {
        // Does nothing, and logs nothing, when the adapter reports it cannot show an ad.
        if (interstitialDFPAdapter.canShowAd()){
            // The start time is set only while still zero, so a value passed through setStartTime,
            // or the first request's time, is kept for the timing check.
            if (requestStart == 0){
                requestStart = System.currentTimeMillis();
            }
            interstitialDFPAdapter.requestAd();

            Map<String, String> adRequestParams = new HashMap<String, String>();
            adRequestParams.put("Type", "interstitial");
            adRequestParams.put("Filled", "Yes");
            FlurryAgent.logEvent("Ad request", adRequestParams);
        }
    }

    @Override
    public void onAdRequestLoaded(InterstitialItem interstitialItem) {

        requestEnd = System.currentTimeMillis();

        Map<String, String> impressionParams = new HashMap<String, String>();
        impressionParams.put("Type", "DFP interstitial");
        impressionParams.put("Filled", "Yes");
        FlurryAgent.logEvent("Ad impression", impressionParams);

        this.mInterstitialItem = interstitialItem;

        // Example: requestStart 10000 ms and requestEnd 12500 ms give 2.5 s, so the ad is shown if
        // MainActivity is not paused; 3.0 s or more keeps it for a later showAd.
        if (getTotalRequestTime() < 3  && !isPaused){
            showAd(true);
        }
    }

    @Override
    public void showAd(boolean checkPausedState) {
        // Passing false for checkPausedState lets a caller show the ad even while MainActivity is
        // paused.
        if ((isPaused && checkPausedState) || mInterstitialItem == null || !mInterstitialItem.canShowAd()){
            return;
        }

        // The impression is recorded only after a show, so a capped unit stays loaded but unshown.
        if (!mAdUnitCapLimiter.hasReachedCap()){
            mInterstitialItem.showAd();
            mAdUnitCapLimiter.recordImpression();
        }

    }

    @Override
    public void onAdRequestFailed(InterstitialItem interstitialItem) {
        Map<String, String> impressionParams = new HashMap<String, String>();
        impressionParams.put("Type", "DFP interstitial");
        impressionParams.put("Filled", "NO");
        FlurryAgent.logEvent("Ad impression", impressionParams);
    }

    @Override
    public void onDestroy() {
        ElnoVikApplication.getinstance().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void setStartTime(long time) {
        this.requestStart = time;
    }

    /**
     * Elapsed milliseconds divided by 1000.0, giving seconds as a fraction.
     */
    private double getTotalRequestTime(){
        return (requestEnd -requestStart) / 1000.0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only MainActivity changes the paused flag; other activities are ignored.
        if (activity instanceof MainActivity) {
            isPaused = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            isPaused = true;
        }
        // Every paused activity, not only MainActivity, writes its simple class name to the shared
        // preference.
        SharedPreference.writeString("last_activity_paused", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
