/*
 * Wraps a NewsListAdapter and inserts loaded native ads into its rows, with one ad slot after
 * every five feed rows while loaded ads remain. It listens for the wrapped adapter's changes to
 * request more ads and rebuild, and it rebuilds again on each ad load. mAds holds every requested
 * ad, and notifyDataSetChanged copies the loaded ones into mShownAds in sorted order. Only the ads
 * in mShownAds occupy rows, and other positions map back to the wrapped adapter through
 * getRealPosition.
 */
package com.elnovik.viewadapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnovik.adapters.NativeAd;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.ConfigFetcher;
import com.elnovik.nfa.NFAResponse;
import com.elnovik.nfa.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The feed rows of a NewsListAdapter with a loaded native ad after every AD_INTERVAL of them, the
 * ads in priority order. The ads are DFP ones, or NFA ones taking the config's networks in turn.
 */
public class NewsListAdapterWithNativeAds extends BaseAdapter implements NativeAd.NativeAdListener {

    private static final int AD_INTERVAL = 5;

    private Context mContext;
    private NewsListAdapter mAdapter;
    private boolean mUseDFP;
    private List<Network> mNetworks;
    private CapLimit mCapLimit;
    /**
     * A round-robin counter that only grows, with the modulo picking the network.
     */
    private int mNextNetwork;
    // Requested ads, and the loaded ones by priority, one per ad row.
    private List<NativeAd> mAds = new ArrayList<>();
    private List<NativeAd> mShownAds = new ArrayList<>();

    public NewsListAdapterWithNativeAds(Context context, NewsListAdapter adapter, int perspective) {
        mContext = context;
        mAdapter = adapter;
        // Registered once; each wrapped change requests ads for the new row count and rebuilds the
        // merged list.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                requestAds();
                notifyDataSetChanged();
            }
        });
        mUseDFP = ElnoVikApplication.getConfig().getAppConfig().isUsingDFPServer();
        if (!mUseDFP) {
            new ConfigFetcher(context).fetchInterstitialConfig(new ConfigFetcher.onConfigFetchedListener() {
                @Override
                public void onFetched(NFAResponse response) {
                    mNetworks = response.getNetworks();
                    // A response without a cap falls back to CapLimit(1, 1).
                    mCapLimit = response.getCapLimit() != null ? response.getCapLimit() : new CapLimit(1, 1);
                    // Networks arrive asynchronously, and until they do newAd returns null in NFA
                    // mode, so ads are first requested here.
                    requestAds();
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    // A DFP ad, or one of the next NFA network under its cap; null when there is none.
    private NativeAd newAd() {
        if (mUseDFP) {
            return new NativeAd(mContext);
        }
        // Tries each network at most once per call, starting after the last one used. Example:
        // with three networks and mNextNetwork at 4, it tries 4%3=1, then 2, then 0.
        for (int i = 0; mNetworks != null && i < mNetworks.size(); i++) {
            NativeAd ad = new NativeAd(mContext, mNetworks.get(mNextNetwork++ % mNetworks.size()), mCapLimit);
            if (!ad.hasReachedNetworkCapLimit()) {
                return ad;
            }
        }
        return null;
    }

    private void requestAds() {
        NativeAd ad;
        // Requests one ad per AD_INTERVAL wrapped rows, so 23 rows ask for 4 ads. The loop stops
        // early when no network is under its cap.
        while (mAds.size() < mAdapter.getCount() / AD_INTERVAL && (ad = newAd()) != null) {
            mAds.add(ad);
            ad.setListener(this);
            ad.loadAd();
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // A load changes which ads are shown, so the rows are recomputed.
        notifyDataSetChanged();
    }

    public void onResume() {
        // Ads already seen or failed are not reused: new ones are requested in their place.
        for (Iterator<NativeAd> it = mAds.iterator(); it.hasNext(); ) {
            NativeAd ad = it.next();
            if (!ad.recyclable()) {
                ad.destroy();
                it.remove();
            }
        }
        requestAds();
        notifyDataSetChanged();
    }

    public void changeListMode() {
        mAdapter.changeListMode();
    }

    @Override
    public void notifyDataSetChanged() {
        mShownAds.clear();
        for (NativeAd ad : mAds) {
            if (ad.isLoaded()) {
                mShownAds.add(ad);
            }
        }
        Collections.sort(mShownAds);
        super.notifyDataSetChanged();
    }

    private int getAdRows() {
        // Ad rows are limited by both loaded ads and slots, so 12 feed rows with 5 loaded ads give
        // min(5, 2) = 2.
        return Math.min(mShownAds.size(), mAdapter.getCount() / AD_INTERVAL);
    }

    private boolean isAdRow(int position) {
        // Every sixth position (5, 11, 17 and so on) is an ad slot, but only for the first
        // getAdRows slots; positions past those hold feed rows.
        return position % (AD_INTERVAL + 1) == AD_INTERVAL && position / (AD_INTERVAL + 1) < getAdRows();
    }

    /**
     * The wrapped adapter's position of a list position.
     */
    public int getRealPosition(int position) {
        // Subtracts the ad rows above the position. Example with 2 ad rows: position 13 has 13/6=2
        // before it and maps to 11, and position 20 subtracts min(3,2)=2 and maps to 18.
        return position - Math.min(position / (AD_INTERVAL + 1), getAdRows());
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + getAdRows();
    }

    @Override
    public Object getItem(int position) {
        return isAdRow(position) ? mShownAds.get(position / (AD_INTERVAL + 1)) : mAdapter.getItem(getRealPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One extra type for ads, numbered just after the wrapped adapter's types.
        return mAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isAdRow(position) ? mAdapter.getViewTypeCount() : mAdapter.getItemViewType(getRealPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isAdRow(position)) {
            NativeAd ad = (NativeAd) getItem(position);
            // Each display of an ad row records an impression at its list position.
            ad.recordImpression(position);
            // convertView is ignored, because each ad supplies its own view.
            return ad.getAdView();
        }
        return mAdapter.getView(getRealPosition(position), convertView, parent);
    }
}
