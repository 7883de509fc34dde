/*
 * Checks that CapLimiter counts only impressions stored under its own unit id, against a CapLimit
 * of a count and a number of hours.
 */
package com.elnovik.nfa;

import static org.junit.Assert.*;

import com.elnovik.utilities.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapLimiterTest {

    @Test
    public void capCountsImpressionsOfItsUnitWithinTheHours() {
        CapLimiter limiter = new CapLimiter("/u", new CapLimit(2, 1));
        limiter.recordImpression();
        assertFalse(limiter.hasReachedCap());
        limiter.recordImpression();
        assertTrue(limiter.hasReachedCap());
        assertFalse(new CapLimiter("/other", new CapLimit(1, 1)).hasReachedCap());

        // Writes one impression time, 3700 s old, straight under "/old". It lies outside a
        // one-hour window of 3600 s but inside two hours.
        SharedPreference.writeString("/old", String.valueOf(System.currentTimeMillis() - 3700 * 1000L));
        assertFalse(new CapLimiter("/old", new CapLimit(1, 1)).hasReachedCap());
        assertTrue(new CapLimiter("/old", new CapLimit(1, 2)).hasReachedCap());
    }
}
