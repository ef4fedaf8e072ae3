package com.tellerix.model;

import java.util.List;

public class Config {
    public String eventListener;
    public int log;
    public List<Network> networks;
    /**
     * Seconds a caching round waits for the adapters.
     */
    public long cacheTimeout;

    public int maxUnitsCount() {
        int max = 0;
        for (Network network : networks) {
            max = Math.max(max, network.units.size());
        }
        return max;
    }

    /**
     * Units of the network with this id, or null when no network has it.
     */
    public List<Unit> getUnitsByType(String networkId) {
        for (Network network : networks) {
            if (network.id.equals(networkId)) {
                return network.units;
            }
        }
        return null;
    }
}
