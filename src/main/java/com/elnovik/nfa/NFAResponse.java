package com.elnovik.nfa;

import java.util.List;

/**
 * The NFA config from the content server.
 */
public class NFAResponse {

    private List<Network> networks;
    private CapLimit capLimit;

    public List<Network> getNetworks() {
        return networks;
    }

    public CapLimit getCapLimit() {
        return capLimit;
    }
}
