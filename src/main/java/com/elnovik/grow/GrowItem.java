/*
 * Base for cards placed in a feed. Subclasses supply the view, key, type and show rule. The base
 * stores impression times and engagement flags in shared preferences under the key plus "imp" or
 * "eng", and orders items by priority.
 */
package com.elnovik.grow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.elnovik.utilities.SharedPreference;

public abstract  class GrowItem implements Comparable<GrowItem>{

    int priority;
    String TAG = "GrowItem";

    public static int RATE_US = 1;
    public static int G_PLUS = 2;

    public abstract View getView(ViewGroup parent,View convertView,Context context);
    public abstract String getKey();
    public abstract boolean canBeShown();
    public abstract int getType();
    public abstract void init(Context context);


    @Override
    public int compareTo(@NonNull GrowItem another) {
        // Lower priority sorts first.
        return priority - another.priority;
    }

    public void recordImpression(){
        SharedPreference.writeLong(impKey(),System.currentTimeMillis());
    }

    public void recordEngagement(){
        SharedPreference.writeBoolean(engKey(), true);
        // The flag is saved first, then the subclass logs its Flurry event.
        recordToFlurry();
    }

    protected abstract void recordToFlurry();

    int offset = 5;
    public int getFeedPosition(){
        // Type times 5: RATE_US gives position 5 and G_PLUS gives 10.
        return getType()*offset;
    }
    String impKey(){
        return this.getKey().concat("imp");
    }
    String engKey(){
        return this.getKey().concat("eng");
    }

}
