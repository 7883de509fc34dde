/*
 * Shows a two-button feed card that asks whether the user enjoys the app, then leads to a rating
 * or to feedback. The state is static, so every instance shares it, and initViews rebinds the same
 * root with new texts after each change. From the initial state, the right button moves to
 * rate-app and the left button to feedback. In those states the right button opens the store page
 * or SendFeedbackActivity, and the left button declines. collapse broadcasts event_remove_gi with
 * type RATE_US.
 */
package com.elnovik.grow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.elnovik.R;
import com.elnovik.menu.SendFeedbackActivity;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.utilities.ViewUtils;

import java.util.HashMap;

public class RateUsItem extends GrowItem {

    private static int STATE_INITIAL = 0;
    private static int STATE_RATE_APP = 1;
    private static int STATE_FEEDBACK = 2;

    /**
     * Static and never set back to STATE_INITIAL here, so a card built after a choice starts in
     * that state.
     */
    private static int mCurrentState;

    @Override
    public View getView(ViewGroup parent, View convertView, final Context context) {
        final int listMode = UIUtils.getListMode(context);
        final View root = View.inflate(context, listMode == 0 ? R.layout.grow_item_2_actions : R.layout.grow_item_2_actions_collapsed, null);
        // The impression is stored as soon as the view is built, which lets canBeShown keep the
        // card for 5 minutes in the same session.
        recordImpression();
        initViews(context, root);
        return root;
    }



    @NonNull
    private void initViews(final Context context, final View root) {
        TextView title = (TextView) root.findViewById(R.id.title);
        final TextView rightButton = (TextView) root.findViewById(R.id.right);
        final TextView leftButton = (TextView) root.findViewById(R.id.left);
        title.setText(getTitle(context));
        rightButton.setText(getRightAction(context));
        leftButton.setText(getLeftAction(context));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == STATE_INITIAL) {
                    mCurrentState = STATE_RATE_APP;
                    // Rebinding replaces texts and listeners on the same views; no new layout is
                    // inflated.
                    initViews(context, root);
                } else {
                    if (mCurrentState == STATE_RATE_APP) {
                        recordEngagement();
                        // Only a missing store app collapses the card here; after a successful
                        // launch it stays in place.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL(context))));
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, "Play store not installed on this phone.",Toast.LENGTH_SHORT).show();
                            collapse(root, 500);
                        }
                    }
                    if (mCurrentState == STATE_FEEDBACK) {
                        recordEngagement();
                        context.startActivity(new Intent(context, SendFeedbackActivity.class));
                        collapse(root, 500);
                    }

                }
            }
        });



        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == STATE_INITIAL) {
                    mCurrentState = STATE_FEEDBACK;
                    initViews(context, root);
                } else {
                    // Declining also saves the engagement flag, so canBeShown returns false for
                    // this card from then on.
                    recordEngagement();
                    collapse(root, 500);
                }
            }
        });
    }

    private String getRightAction(Context context){
        return mCurrentState == STATE_RATE_APP || mCurrentState == STATE_FEEDBACK ? context.getString(R.string.sure) : context.getString(R.string.very_much);
    }

    private String getLeftAction(Context context){
        return mCurrentState == STATE_RATE_APP || mCurrentState == STATE_FEEDBACK ? context.getString(R.string.no_tnx) :  context.getString(R.string.could_be_better);
    }

    private String getTitle(Context context){
        // The initial title formats the app name into the enjoying string.
        return mCurrentState == STATE_RATE_APP ? context.getString(R.string.mind_rate_us) : mCurrentState == STATE_FEEDBACK ? context.getString(R.string.care_feedback) : context.getString(R.string.enjoying, context.getString(R.string.app_name));
    }

    private void collapse(final View v, int startOffset) {
        if (v != null) {
            // Hardware layer during the collapse animation, then back to a software layer when it
            // ends.
            ViewCompat.setLayerType(v, View.LAYER_TYPE_HARDWARE,null);
            ViewUtils.collapse(v, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Intent intent = new Intent("event_remove_gi");
                    intent.putExtra("grow_item_type", GrowItem.RATE_US);
                    LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
                    recordImpression();
                    ViewCompat.setLayerType(v, View.LAYER_TYPE_SOFTWARE,null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }, startOffset);
        }
    }

    @Override
    public String getKey() {
        return "rate_us";
    }

    @Override
    public boolean canBeShown() {
        int sessionsCount = GrowManager.getSessionCount();

        boolean wasEngaged = SharedPreference.readBoolean(engKey(), false);
        long lastImpression = SharedPreference.readLong(impKey(), 0);
        long now = System.currentTimeMillis();

        // Integer division, so days are whole: 13.9 days counts as 13 and fails the 14-day check
        // below.
        double daysFromLastImp = (now - lastImpression) /86400000;
        double minsFromLastImp = (now - lastImpression) / 60000d;


        if(wasEngaged) return false;
        else{
            // Within 5 minutes of the last impression the card is still shown, so a feed rebuilt
            // in the same session keeps it.
            if(minsFromLastImp <= 5){
                LogUtils.LOGI(TAG,"Same session showing again");
                return true;
            }
            else {
                //show after 5 sessions and 14 days
                if (sessionsCount >= 5 && daysFromLastImp >= 14) {
                    LogUtils.LOGI(TAG,"Showing rate item");
                    return true;
                }
                else return false;
            }
        }
    }

    @Override
    public int getType() {
        return GrowItem.RATE_US;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    protected void recordToFlurry() {
        HashMap<String,String> params = new HashMap<>();
        // The label comes from the shared state at the moment of engagement, so declining in the
        // rate-app state is logged as Rate us.
        params.put("Type",mCurrentState==STATE_FEEDBACK ? "Feedback" : "Rate us");
        FlurryAgent.logEvent("Rate us item engaged", params);
    }

    private String getURL(Context context) {
        return String.format("https://market.android.com/details?id=%1$s", context.getPackageName());
    }

}
