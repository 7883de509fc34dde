/*
 * A DFP-style ad view on one NFA network's unit id. It counts each manual impression in a
 * CapLimiter keyed by that unit id, and reports the network, its priority, its name and whether
 * the cap is reached.
 */
package com.elnovik.adapters;

import android.content.Context;

import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.nfa.Network;

/**
 * A native ad from one NFA network, its impressions capped per network unit id.
 */
public class NativeNFALoader extends NativeDFPLoader {

    private Network mNetwork;
    private CapLimiter mCapLimiter;

    public NativeNFALoader(Context context, Network network, CapLimit capLimit) {
        super(context, network.getAdUnitId());
        mNetwork = network;
        mCapLimiter = new CapLimiter(network.getAdUnitId(), capLimit);
    }

    @Override
    public void recordManualImpression() {
        // The impression goes to the ad view first, then counts toward the cap.
        super.recordManualImpression();
        mCapLimiter.recordImpression();
    }

    @Override
    public Network getNetwork() {
        return mNetwork;
    }

    @Override
    public boolean hasReachedNetworkCapLimit() {
        return mCapLimiter.hasReachedCap();
    }

    @Override
    public String priorityString() {
        return mNetwork.getPriority();
    }

    @Override
    public String getProviderName() {
        return mNetwork.getNetworkName();
    }
}
