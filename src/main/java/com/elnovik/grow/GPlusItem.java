/*
 * Shows a feed card that asks the user to +1 the app's store page with a PlusOneButton. getView
 * inflates a full or collapsed layout by list mode, wires the close button and the +1 listener,
 * then calls init to bind the button to the store URL. Pressing +1 records engagement, starts the
 * +1 activity and collapses the card after 7 seconds. Each collapse broadcasts event_remove_gi
 * with type G_PLUS and records an impression.
 */
package com.elnovik.grow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.PlusOneButton;
import com.elnovik.R;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.utilities.ViewUtils;

public class GPlusItem extends GrowItem {

    private PlusOneButton mPlusOneButton;
    /**
     * Root of the latest view built by getView; collapse animates this one.
     */
    private View mRoot;
    private PlusOneButton.OnPlusOneClickListener mListener;

    /**
     * Request code passed to startActivityForResult for the +1 flow.
     */
    public static final int PLUS_ONE_REQUEST_CODE = 5;

    @Override
    public View getView(ViewGroup parent, View convertView, final Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        int listMode = UIUtils.getListMode(context);
        // List mode 0 picks the full layout; any other mode picks the collapsed one.
        mRoot = mInflater.inflate(listMode == 0 ? R.layout.grow_item_gplus : R.layout.grow_item_gplus_collapsed, parent, false);
        View close = mRoot.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(0,context);
            }
        });

        mPlusOneButton = (PlusOneButton) mRoot.findViewById(R.id.plus_one_button);
        mPlusOneButton.setSize(3);
        mListener = new PlusOneButton.OnPlusOneClickListener() {
            @Override
            public void onPlusOneClick(Intent intent) {
                // Engagement is saved before the +1 activity starts. The cast on the next line
                // means getView must be given an Activity context.
                recordEngagement();
                ((Activity) context).startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
                // This collapse waits 7000 ms before starting, while the close button collapses at
                // once with offset 0.
                collapse(7000,context);
            }
        };
        // Runs after mListener is set, because initialize receives it.
        init(context);
        return mRoot;
    }

    private void collapse(int startOffset,final Context context) {
        if(mRoot!=null){
            ViewUtils.collapse(mRoot, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent("event_remove_gi");
                    intent.putExtra("grow_item_type",GrowItem.G_PLUS);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    recordImpression();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            },startOffset);
        }
    }

    @Override
    public String getKey() {
        return "grow_gplus";
    }

    @Override
    public boolean canBeShown() {
        long lastImpression = SharedPreference.readLong(impKey(), 0);
        boolean wasEngaged = SharedPreference.readBoolean(engKey(), false);
        long now = System.currentTimeMillis();
        // Milliseconds to days: for example 1,209,600,000 ms gives 14.0. A missing timestamp reads
        // as 0, so the gap is very large.
        double daysFromLastImp = (now - lastImpression) /86400000d;
        // Built only to read the rate-us card's preference keys, rate_usimp and rate_useng.
        RateUsItem dummyRate = new RateUsItem();
        boolean rateUsEngaged = SharedPreference.readBoolean(dummyRate.engKey(), false);
        double rateUsImp = SharedPreference.readLong(dummyRate.impKey(), 0);
        double daysFromRateUsImp = (now - rateUsImp) / 86400000d;


        // Shown only when the rate-us card was engaged, both cards were last shown more than 7
        // days ago, there have been at least 5 sessions and this card was never engaged.
        return rateUsEngaged && daysFromRateUsImp>7 && daysFromLastImp > 7 && !wasEngaged && GrowManager.getSessionCount()>=5;
    }


    @Override
    public int getType() {
        return GrowItem.G_PLUS;
    }

    @Override
    public void init(Context context) {
        if(mPlusOneButton!=null){
            // Skipped until getView has found the button.
            mPlusOneButton.initialize(getURL(context), mListener);
        }
    }

    @Override
    protected void recordToFlurry() {
        FlurryAgent.logEvent("Google plus item engaged");
    }

    private String getURL(Context context) {
        return String.format("https://market.android.com/details?id=%1$s", context.getPackageName());
    }
}
