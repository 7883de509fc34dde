package com.elnovik.nfa;

/**
 * At most this many impressions within this many hours.
 */
public class CapLimit {

    private int impressions;
    private int hours;

    public CapLimit(int impressions, int hours) {
        this.impressions = impressions;
        this.hours = hours;
    }

    public int getImpressions() {
        return impressions;
    }

    public int getHours() {
        return hours;
    }
}
