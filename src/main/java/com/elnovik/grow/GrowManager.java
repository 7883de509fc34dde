package com.elnovik.grow;

import com.elnovik.utilities.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Counts app starts and hands the feed the grow items that can be shown, by ascending priority.
 */
public class GrowManager {

    private static final String SESSION_COUNT = "grow_session_count";

    public static int getSessionCount() {
        return SharedPreference.readInteger(SESSION_COUNT, 0);
    }

    // Called once per app start (ElnoVikApplication.onCreate).
    public static void countSession() {
        SharedPreference.writeInteger(SESSION_COUNT, getSessionCount() + 1);
    }

    public static List<GrowItem> getGrowItems() {
        List<GrowItem> items = new ArrayList<>();
        for (GrowItem item : new GrowItem[]{new RateUsItem(), new GPlusItem()}) {
            if (item.canBeShown()) {
                item.priority = item.getType();
                items.add(item);
            }
        }
        Collections.sort(items);
        return items;
    }
}
