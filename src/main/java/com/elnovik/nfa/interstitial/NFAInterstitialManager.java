/*
 * Runs an interstitial waterfall over the ad networks returned by ConfigFetcher. The fetch result
 * builds one InterstitialItem per network and sets the cap limit, then starts requestAd on the
 * first item. A failed load moves mCurrentItemIndex round-robin to the next network and retries
 * through a main-looper Handler, immediately or after a delay when only one network exists. A
 * successful load is shown at once only if it took under three seconds and MainActivity is not
 * paused. Lifecycle callbacks track MainActivity to pause, start and stop the loaded item, and to
 * clear pending handler work.
 */
package com.elnovik.nfa.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.elnovik.MainActivity;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.NFAResponse;
import com.elnovik.nfa.Network;
import com.elnovik.nfa.interstitial.adapters.InterstitialItem;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NFAInterstitialManager implements InterstitialLoader, Application.ActivityLifecycleCallbacks {

    private static final String TAG = NFAInterstitialManager.class.getSimpleName();
    /**
     * Delay in milliseconds, passed to postDelayed, applied only when the next index equals the
     * failed one.
     */
    private static long NO_FILL_RETRY = 10 * 1000; //10 seconds.

    private boolean isPaused;
    private Handler mHandler;
    private Context mCon;

    /**
     * Holds one item per network, in the order the response listed them; mCurrentItemIndex points
     * into it.
     */
    private List<InterstitialItem> mList;

    private int mCurrentItemIndex;
    /**
     * Stays false until the config arrives, so requestAd before then only records the start time.
     */
    private boolean mAfterInit;
    private InterstitialItem mInterstitialItem;

    private long requestStart;
    private long requestEnd;

    private CapLimiter mAdUnitCapLimiter;

    public NFAInterstitialManager(Context context) {
        mCon = context;
        mList = new ArrayList<>();
        mHandler = new Handler(Looper.getMainLooper());

        ConfigFetcher configFetcher = new ConfigFetcher(context);
        // If the fetch fails, onFetched never runs: mList stays empty, mAfterInit stays false and
        // mAdUnitCapLimiter stays null.
        configFetcher.fetchInterstitialConfig(new ConfigFetcher.onConfigFetchedListener() {
            @Override
            public void onFetched(NFAResponse response) {
                mAfterInit = true;
                List<Network> networks = response.getNetworks();
                InterstitialItem item;
                for (Network n : networks) {
                    item = InterstitialItem.InterstitialItemFactory.getInterstitialItem(mCon, NFAInterstitialManager.this, n);
                    mList.add(item);
                }
                CapLimit capLimit = response.getCapLimit();
                // Falls back to CapLimit(1, 1) when the response carries no cap limit.
                if (capLimit == null){
                    capLimit = new CapLimit(1, 1);
                }
                mAdUnitCapLimiter = new CapLimiter(ElnoVikApplication.getDFPInterstitialUnitID(), capLimit);
                requestAd();
            }

            @Override
            public void onError() {
                // Reports the failure through a local broadcast named
                // EVENT_INTERSTITIAL_LOADER_CHANGE so a receiver can react.
                Intent intent = new Intent("EVENT_INTERSTITIAL_LOADER_CHANGE");
                LocalBroadcastManager.getInstance(mCon).sendBroadcast(intent);
            }
        });
        ElnoVikApplication.getinstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void requestAd() {

        // Kept while non-zero, so the total time covers every waterfall retry since the first
        // request or setStartTime.
        if (requestStart == 0){
            requestStart = System.currentTimeMillis();
        }

        if (mAfterInit && !mList.isEmpty()) {

            InterstitialItem item = mList.get(mCurrentItemIndex);

            // If the current item cannot show ads, nothing is requested and no retry is scheduled.
            if (item.canShowAd()) {
                if (item.getNetwork() != null){
                    LogUtils.LOGI(TAG, "Requesting interstitial ad from " + item.getNetwork().getNetworkName());
                }
                item.requestAd();
            }
        }
    }

    @Override
    public void onAdRequestLoaded(InterstitialItem item) {
        LogUtils.LOGI(TAG, "Loaded interstitial ad from " + item.getNetwork().getNetworkName());

        Map<String, String> loadedParams = new HashMap<String, String>();
        loadedParams.put("Type", "NFA interstitial");
        loadedParams.put("Filled", "Yes");
        loadedParams.put("Ad network name", item.getNetwork().getNetworkName());
        FlurryAgent.logEvent("Ad request", loadedParams);

        requestEnd = System.currentTimeMillis();
        mInterstitialItem = item;

        // Example: a load 2 s after requestStart gives 2.0 < 3 and posts showAd; 4 s keeps the ad
        // for a later showAd call.
        if (getTotalRequestTime() < 3  && !isPaused){
            // Posting to the main-looper handler runs showAd on the main thread and lets
            // removeCallbacksAndMessages cancel it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showAd(true);
                }
            });
        }
    }

    @Override
    public void showAd(boolean checkPauseState) {

        // A false argument skips only the pause check; the item and cap checks below still apply.
        if (checkPauseState && isPaused){
            LogUtils.LOGI(TAG, "Tried to show interstitial while is paused");
            return;
        }

        if (mInterstitialItem == null || !mInterstitialItem.canShowAd() || mAdUnitCapLimiter.hasReachedCap()){
            return;
        }

        LogUtils.LOGI(TAG, "Showing interstitial");
        mInterstitialItem.showAd();
        // The impression is recorded right after the show, so the cap counts only ads actually
        // displayed.
        mAdUnitCapLimiter.recordImpression();
        Map<String, String> data = new HashMap<String, String>();
        data.put("Type", "NFA interstitial");
        data.put("Filled", "Yes");
        data.put("Ad network name", mInterstitialItem.getNetwork().getNetworkName());
        FlurryAgent.logEvent("Ad impression", data);
    }

    @Override
    public void onAdRequestFailed(InterstitialItem item) {
        int last = mCurrentItemIndex;
        // Round-robin step: with 3 networks, a failure at index 2 moves to 0 and retries with
        // delay 0. With 1 network the index stays 0, so the retry waits NO_FILL_RETRY.
        mCurrentItemIndex = (mCurrentItemIndex + 1) % mList.size();

        long time = 0;

        if (mCurrentItemIndex == last) {
            time = NO_FILL_RETRY;
        }


        Map<String, String> failedParams = new HashMap<String, String>();
        failedParams.put("Type", "NFA interstitial");
        failedParams.put("Filled", "No");
        failedParams.put("Ad network name", item.getNetwork().getNetworkName());
        FlurryAgent.logEvent("Ad request", failedParams);
        
        LogUtils.LOGI(TAG, "Failed to load interstitial ad from " + item.getNetwork().getNetworkName()
                + " requesting new one in " + time + " secos"  );

        // The retry goes through the handler, so onDestroy or MainActivity's destruction can
        // cancel it before it runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAd();
            }
        }, time);
    }

    @Override
    public void onDestroy() {
        ElnoVikApplication.getinstance().unregisterActivityLifecycleCallbacks(this);
        // Also drops queued retries, so no network is asked again after destroy.
        mHandler.removeCallbacksAndMessages(null); // No retry or show runs after destroy.
        // Each item's own resources are released, whether or not it loaded.
        for (InterstitialItem item : mList) {
            item.destroy();
        }
    }

    @Override
    public void setStartTime(long time) {
        this.requestStart = time;
    }

    /**
     * Seconds from requestStart to the last successful load, logged on each check.
     */
    private double getTotalRequestTime(){
        double t = (requestEnd - requestStart) / 1000.0;
        LogUtils.LOGI(TAG, "Total request time " + t);
        return t;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts and stops only an already loaded item, following MainActivity's visibility.
        if (isMainActivity(activity) && mInterstitialItem != null) {
            mInterstitialItem.start();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isMainActivity(activity)) {
            isPaused = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isMainActivity(activity)) {
            isPaused = true;
        }
        // Written for every paused activity, not only MainActivity.
        SharedPreference.writeString("last_activity_paused", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isMainActivity(activity) && mInterstitialItem != null) {
            mInterstitialItem.stop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only MainActivity's end clears the pending posts, queued retries and showAd runs.
        if (isMainActivity(activity)) {
            mHandler.removeCallbacksAndMessages(null); // Lets remove all pending delayed requests.
        }
    }

    private boolean isMainActivity(Activity act){
        return act instanceof MainActivity;
    }

}
