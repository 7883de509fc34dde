package com.elnovik.nfa;

import android.text.TextUtils;

import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the impressions of an ad unit within the cap's window of hours. The impression times are
 * kept in the preferences under the unit id.
 */
public class CapLimiter {

    private String mAdUnitId;
    private CapLimit mCapLimit;

    public CapLimiter(String adUnitId, CapLimit capLimit) {
        mAdUnitId = adUnitId;
        mCapLimit = capLimit;
    }

    public boolean hasReachedCap() {
        return getImpressionsInWindow().size() >= mCapLimit.getImpressions();
    }

    public void recordImpression() {
        List<String> times = getImpressionsInWindow();
        times.add(String.valueOf(System.currentTimeMillis()));
        SharedPreference.writeString(mAdUnitId, TextUtils.join(",", times));
    }

    private List<String> getImpressionsInWindow() {
        long windowStart = System.currentTimeMillis() - mCapLimit.getHours() * 3600000L;
        List<String> times = new ArrayList<>();
        for (String time : TextUtils.split(SharedPreference.readString(mAdUnitId, ""), ",")) {
            if (Long.parseLong(time) > windowStart) {
                times.add(time);
            }
        }
        return times;
    }
}
