/*
 * Tests the rules that decide when the rate-us and +1 grow items appear, and what their buttons
 * do. setUp resets RateUsItem's static step and records the type of every event_remove_gi
 * broadcast in mRemoved. sessions raises GrowManager's session count, and ago back-dates a stored
 * timestamp. show places an item's view in the activity, and assertRemoved runs enough looper time
 * for a removal to hide the view and broadcast.
 */
package com.elnovik.grow;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnovik.R;
import com.elnovik.menu.SendFeedbackActivity;
import com.elnovik.utilities.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GrowItemsTest {

    /**
     * Milliseconds: a minute is 60,000 and a day 86,400,000.
     */
    private static final long MINUTE = 60000, DAY = 86400000;
    private static final String STORE_URL = "https://market.android.com/details?id=com.elnovik";
    private Activity mActivity;
    /**
     * Types from removal broadcasts in arrival order, so assertRemoved can require exactly one.
     */
    private final List<Integer> mRemoved = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the rate-us step is static: each test starts from the first step
        Field state = RateUsItem.class.getDeclaredField("mCurrentState");
        state.setAccessible(true);
        state.setInt(null, 0);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An event with no type extra is recorded as -1.
                mRemoved.add(intent.getIntExtra("grow_item_type", -1));
            }
        }, new IntentFilter("event_remove_gi"));
    }

    /**
     * Only counts up: a target below the current count does nothing.
     */
    private void sessions(int count) {
        while (GrowManager.getSessionCount() < count) {
            GrowManager.countSession();
        }
    }

    /**
     * For example, ago(key, 4 * MINUTE) stores now minus 240,000 ms.
     */
    private void ago(String key, long millis) {
        SharedPreference.writeLong(key, System.currentTimeMillis() - millis);
    }

    private View show(GrowItem item) {
        // The view is attached to a parent that becomes the content view, so clicks and visibility
        // changes act as they would on screen.
        FrameLayout parent = new FrameLayout(mActivity);
        View root = item.getView(parent, null, mActivity);
        parent.addView(root);
        mActivity.setContentView(parent);
        return root;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertRemoved(View root, int type) {
        // Twenty seconds of looper time covers any delayed hide before the view is checked for
        // GONE.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(Arrays.asList(type), mRemoved);
    }

    @Test
    public void rateUsShowsUnderItsRules() {
        RateUsItem item = new RateUsItem();
        // With four sessions rate-us shows when its impression was 4 minutes ago but not 5.5
        // minutes ago. With five sessions it needs an impression at least 14 days old, and
        // engagement stops it for good.
        sessions(4);
        assertFalse(item.canBeShown());
        ago(item.impKey(), 4 * MINUTE);
        assertTrue(item.canBeShown());
        ago(item.impKey(), 5 * MINUTE + 30000);
        assertFalse(item.canBeShown());
        sessions(5);
        ago(item.impKey(), 13 * DAY);
        assertFalse(item.canBeShown());
        ago(item.impKey(), 14 * DAY);
        assertTrue(item.canBeShown());
        item.recordEngagement();
        ago(item.impKey(), MINUTE);
        assertFalse(item.canBeShown());
    }

    @Test
    public void rateUsRightStepsOpenTheStore() {
        RateUsItem item = new RateUsItem();
        View root = show(item);
        assertEquals(mActivity.getString(R.string.enjoying, mActivity.getString(R.string.app_name)), text(root, R.id.title));
        // Answering the first question positively leads to the rating question, and saying yes
        // again opens the store page.
        root.findViewById(R.id.right).performClick();
        assertEquals(mActivity.getString(R.string.mind_rate_us), text(root, R.id.title));
        assertEquals(mActivity.getString(R.string.sure), text(root, R.id.right));
        root.findViewById(R.id.right).performClick();
        Intent store = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_URL, store.getDataString());
        assertFalse(item.canBeShown());
    }

    @Test
    public void rateUsFeedbackStepOpensSendFeedbackAndIsRemoved() {
        RateUsItem item = new RateUsItem();
        View root = show(item);
        // The left answer leads to the feedback question, and accepting it opens
        // SendFeedbackActivity and removes the item.
        root.findViewById(R.id.left).performClick();
        assertEquals(mActivity.getString(R.string.care_feedback), text(root, R.id.title));
        assertEquals(mActivity.getString(R.string.no_tnx), text(root, R.id.left));
        root.findViewById(R.id.right).performClick();
        assertEquals(SendFeedbackActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(item.canBeShown());
        assertRemoved(root, GrowItem.RATE_US);
    }

    @Test
    public void rateUsNoThanksIsRemovedForGood() {
        RateUsItem item = new RateUsItem();
        View root = show(item);
        // Declining after the positive first answer starts nothing and still blocks the item.
        root.findViewById(R.id.right).performClick();
        root.findViewById(R.id.left).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(item.canBeShown());
        assertRemoved(root, GrowItem.RATE_US);
    }

    @Test
    public void gPlusShowsSevenDaysAfterRateUsWasEngagedFromTheFifthSession() {
        GPlusItem item = new GPlusItem();
        RateUsItem rateUs = new RateUsItem();
        // +1 shows at the fifth session once rate-us is engaged, with rate-us seen 8 days ago and
        // its own impression 7.5 days ago. getGrowItems then offers only it.
        rateUs.recordEngagement();
        ago(rateUs.impKey(), 8 * DAY);
        ago(item.impKey(), 7 * DAY + DAY / 2);
        sessions(4);
        assertFalse(item.canBeShown());
        sessions(5);
        assertTrue(item.canBeShown());
        List<GrowItem> items = GrowManager.getGrowItems();
        assertEquals(1, items.size());
        assertEquals(GrowItem.G_PLUS, items.get(0).getType());
        // A rate-us impression only 6 days old, or its own impression 6 days old, keeps it hidden.
        ago(rateUs.impKey(), 6 * DAY);
        assertFalse(item.canBeShown());
        ago(rateUs.impKey(), 8 * DAY);
        ago(item.impKey(), 6 * DAY);
        assertFalse(item.canBeShown());
        ago(item.impKey(), 8 * DAY);
        // Its own engagement hides it, and clearing both engagement flags still hides it, because
        // rate-us engagement is required.
        item.recordEngagement();
        assertFalse(item.canBeShown());
        SharedPreference.writeBoolean(item.engKey(), false);
        SharedPreference.writeBoolean(rateUs.engKey(), false);
        assertFalse(item.canBeShown());
    }

    @Test
    public void plusOneRecordsEngagementStartsTheIntentAndIsRemoved() {
        GPlusItem item = new GPlusItem();
        View root = show(item);
        // The +1 button records engagement first, then starts the store page for a result under
        // PLUS_ONE_REQUEST_CODE.
        root.findViewById(R.id.plus_one_button).performClick();
        assertTrue(SharedPreference.readBoolean(item.engKey(), false));
        ShadowActivity.IntentForResult plusOne = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(GPlusItem.PLUS_ONE_REQUEST_CODE, plusOne.requestCode);
        assertEquals(STORE_URL, plusOne.intent.getDataString());
        assertRemoved(root, GrowItem.G_PLUS);
    }

    @Test
    public void gPlusCloseRemovesItWithoutEngagement() {
        GPlusItem item = new GPlusItem();
        View root = show(item);
        // Closing removes the item but leaves the engagement flag unset.
        root.findViewById(R.id.close).performClick();
        assertRemoved(root, GrowItem.G_PLUS);
        assertFalse(SharedPreference.readBoolean(item.engKey(), false));
    }
}
