package com.elnovik.nfa;

/**
 * An ad network of the NFA config, in waterfall order.
 */
public class Network {

    private String networkName;
    private String adUnitId;
    private String priority;

    public String getNetworkName() {
        return networkName;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPriority() {
        return priority;
    }
}
