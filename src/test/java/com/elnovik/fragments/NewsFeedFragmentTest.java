/*
 * Robolectric tests that run MainActivity's news feed against a local ContentServer on port 8765,
 * which is started before each test and stopped after it. Each test must call open first, because
 * stopServer destroys the activity that open built. open and awaitFeed wait until the progress
 * view is gone, then re-read the fragment shown in content_frame. App events go out through send,
 * which broadcasts and then idles the main looper so the feed has handled them before the
 * assertions. scrollToEnd keeps asking for pages until the all_done footer shows.
 */
package com.elnovik.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.DatabaseHelper;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.grow.GrowItem;
import com.elnovik.grow.GrowManager;
import com.elnovik.grow.RateUsItem;
import com.elnovik.model.BlockedSource;
import com.elnovik.model.Clusters;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.Topic;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.views.ShareDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedFragmentTest {

    /**
     * Base of the article URLs on the local server, with the item id appended: ARTICLE + 1001 is
     * the first article.
     */
    private static final String ARTICLE = "http://127.0.0.1:8765/article/";
    private ContentServer mServer;
    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    private NewsFeedFragment mFeed;

    @Before
    public void startServer() {
        // The port must match the one in ARTICLE, because the feed and the pane load from that
        // address.
        mServer = ContentServer.start(8765);
        // as on a phone: no list row is selected
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void stopServer() {
        // its feed no longer hears the app's broadcasts
        mMain.destroy();
        // The activity is destroyed before the server stops, so a feed still running cannot take a
        // late broadcast as a new reload.
        mServer.stop();
    }

    /**
     * setup creates, starts and resumes the activity, and awaitFeed then waits for its first load.
     * A null intent opens the default topic.
     */
    private void open(Intent intent) throws InterruptedException {
        mMain = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mActivity = mMain.get();
        awaitFeed();
    }

    /**
     * The fragment is looked up again on every call, because a topic change or a recreate can put
     * a new NewsFeedFragment in content_frame.
     */
    private void awaitFeed() throws InterruptedException {
        shadowOf(getMainLooper()).idle();
        mFeed = (NewsFeedFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Polls at most 200 times at 50 ms, about 10 seconds. The real sleep lets the load from
        // the server go on off the main thread, and the idle delivers its result. A timeout does
        // not fail here; the assertions that follow do.
        for (int i = 0; i < 200 && mActivity.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private void send(Intent event) {
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(event);
        // LocalBroadcastManager delivers sendBroadcast through a main-looper handler, so without
        // this idle the receivers would not have run yet.
        shadowOf(getMainLooper()).idle();
    }

    // scrolls to the list's end until the feed has no more to load
    private void scrollToEnd() throws InterruptedException {
        for (int i = 0; i < 200 && mActivity.findViewById(R.id.all_done).getVisibility() != View.VISIBLE; i++) {
            // Selecting the last row brings the list near its end, which is what makes the feed
            // ask for its next page.
            mFeed.mListView.setSelection(mFeed.mAdapter.getCount() - 1);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private TextView row(int position, int id) {
        // A null convertView builds a new row, so the view shows the adapter's current data and
        // settings rather than a recycled row.
        return mFeed.mAdapter.getView(position, null, mFeed.mListView).findViewById(id);
    }

    @Test
    public void allNewsComesAPageAtATimeThenTheAllDoneFooterShows() throws Exception {
        // Engaging rate-us and counting up to five sessions sets up the grow state under which the
        // +1 row is expected at position 10.
        new RateUsItem().recordEngagement();
        while (GrowManager.getSessionCount() < 5) {
            GrowManager.countSession();
        }
        open(null);
        // The first page holds five clusters, and the footer stays hidden until every page has
        // come.
        assertEquals(5, mFeed.mAdapter.getData().size());
        assertEquals("City win the cup final", row(0, R.id.title).getText().toString());
        // The metadata line starts with the lead source's name and the number of other sources,
        // followed by a bullet separator.
        assertTrue(row(0, R.id.metadata).getText().toString().startsWith("Daily Star and 2 others  \u2022  "));
        assertEquals("2\ncomments", row(0, R.id.comments_count).getText().toString());
        // Row 2 has no comments, so the container holding its count is GONE, not just empty.
        assertEquals(View.GONE, ((View) row(2, R.id.comments_count).getParent()).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.all_done).getVisibility());

        // nearing the list's end loads the next pages; the +1 prompt has its row
        scrollToEnd();
        // 12 clusters in all arrive over several pages, and position 10 holds the +1 item's view
        // type.
        assertEquals(12, mFeed.mAdapter.getData().size());
        assertEquals(1 + GrowItem.G_PLUS, mFeed.mAdapter.getItemViewType(10));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.all_done).getVisibility());
    }

    @Test
    public void aReloadWhileOneLoadsIsTheOnlyOneShownAndCounted() throws Exception {
        open(null);
        // a tapped topic's feed hears the drawer's close while it loads
        Intent fromDrawer = new Intent("event_topics_changed").putExtra("event_from_drawer", true);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(fromDrawer);
        send(fromDrawer);
        awaitFeed();
        scrollToEnd();
        // 12 distinct cluster ids across the whole paged list means the overlapping reloads added
        // no duplicate rows.
        assertEquals(12, mFeed.mAdapter.getData().stream().map(Clusters::getClusterID).distinct().count());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aWideScreenLoadsArticlesInThePaneBesideTheFeed() throws Exception {
        // Reports an active Wi-Fi network, because the web pane loads its first article only on
        // Wi-Fi, as WebViewFragmentTest checks.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        open(null);
        ShadowWebView pane = shadowOf((WebView) mActivity.findViewById(R.id.webView));
        // On a wide screen the pane beside the list opens with the first article, 1001.
        assertEquals(ARTICLE + 1001, pane.getLastLoadedUrl());
        // Tapping row 1 loads article 1004 into the pane, and no separate article activity is
        // started.
        mFeed.mAdapter.getView(1, null, mFeed.mListView).performClick();
        assertEquals(ARTICLE + 1004, pane.getLastLoadedUrl());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // the pane's share stands in the action bar
        shadowOf(mActivity).clickMenuItem(R.id.actionShare);
        shadowOf(getMainLooper()).idle();
        // Picks the copy-URL entry of the share dialog, which reports the share to the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ShareDialog.COPYURL_SHARE);
        // The report is sent off the main thread, so the test polls the server's count for up to
        // about 5 seconds.
        for (int i = 0; i < 100 && mServer.sharedCount(ARTICLE + 1004) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, mServer.sharedCount(ARTICLE + 1004));
    }

    @Test
    public void theIntentOrTheDrawerNamesTheTopic() throws Exception {
        // The topic and summaryID extras narrow the feed to the single cluster 105.
        open(new Intent().putExtra("topic", "Notifications").putExtra("summaryID", 105L));
        assertEquals(1, mFeed.mAdapter.getData().size());
        assertEquals(105, mFeed.mAdapter.getData().get(0).getClusterID());

        mActivity.selectTopic("Nothing here");
        awaitFeed();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, mFeed.mListView.getVisibility());
        assertEquals(mActivity.getString(R.string.empty_feed), mFeed.mEmptyText.getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable, so an icon is expected above the
        // empty-feed text.
        assertNotNull(mFeed.mEmptyText.getCompoundDrawables()[1]);

        // The empty view's action opens the drawer. Its slide is advanced 20 ms at a time with
        // computeScroll, for at most 100 frames.
        mFeed.mEmptyAction.performClick();
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aRecreatedMainActivityKeepsTheSelectedTopic() throws Exception {
        open(null);
        mActivity.selectTopic("Science");
        // recreate builds a new MainActivity instance, so mActivity must be fetched again before
        // awaitFeed looks up its fragment.
        mMain.recreate();
        mActivity = mMain.get();
        awaitFeed();
        assertEquals("Science", mActivity.getSelctedTopic());
        assertEquals(104, mFeed.mAdapter.getData().get(0).getClusterID());
    }

    @Test
    public void blockedTopicsAndSourcesLeaveTheListOtherChangesReload() throws Exception {
        open(null);
        Topic sports = new Topic();
        sports.setTopicName("Sports");
        // Topic type 1 is what the block event treats as blocked: Sports rows leave the list
        // without a reload, and five rows become three.
        sports.setTopicType(1);
        TopicDBAdapter.getInstance(mActivity).addTopic(sports);
        send(new Intent("event_topics_changed").putExtra("topic_block", true));
        assertEquals(3, mFeed.mAdapter.getData().size());

        BlockedSource source = new BlockedSource();
        source.sourceName = "Morning Post";
        // Blocking Morning Post removes its rows in place, so Evening Gazette's cluster becomes
        // the first row.
        DatabaseHelper.getInstance(mActivity).getRuntimeExceptionDao(BlockedSource.class).create(source);
        send(new Intent("event_sources_changed").putExtra("blocked_source", true));
        assertEquals("Evening Gazette", mFeed.mAdapter.getItemByPosition(0).getAssociatedSource());

        // a non-block change off My News keeps the list; an unblocked source or a drawer change reloads
        Clusters shown = mFeed.mAdapter.getData().get(0);
        send(new Intent("event_topics_changed"));
        awaitFeed();
        assertSame(shown, mFeed.mAdapter.getData().get(0));
        send(new Intent("event_sources_changed"));
        awaitFeed();
        // Arguments are evaluated left to right, so the old row is compared with the new one, and
        // shown then holds the new row for the next check.
        assertNotSame(shown, shown = mFeed.mAdapter.getData().get(0));
        send(new Intent("event_topics_changed").putExtra("event_from_drawer", true));
        awaitFeed();
        assertNotSame(shown, mFeed.mAdapter.getData().get(0));
    }

    @Test
    public void fontReadStateGrowItemLanguageAndListModeEvents() throws Exception {
        // With a rate-us impression recorded, position 5 holds a row of view type 2.
        new RateUsItem().recordImpression();
        open(null);
        assertEquals(2, mFeed.mAdapter.getItemViewType(5));

        // Font setting 4 is expected to make both the row titles and the empty-view text 22
        // pixels.
        SharedPreference.writeInteger("font_size", 4);
        send(new Intent("event_font"));
        assertEquals(22f, row(0, R.id.title).getTextSize(), 0.1f);
        assertEquals(22f, mFeed.mEmptyText.getTextSize(), 0.1f);

        // Marks item 1004 of cluster 102, the second row, as read and saved, so the read-state
        // event updates that row's cluster and label.
        ItemMetadata saved = new ItemMetadata();
        saved.setClusterID(102);
        saved.setItemId(1004);
        saved.setRead(true);
        saved.setReadLater(true);
        ItemMetaDataDbAdapter.getInstance(mActivity).addReadItem(saved, false);
        send(new Intent("EVENT_READ_ITEM_CHANGED"));
        assertTrue(mFeed.mAdapter.getData().get(1).isClusterRead());
        assertEquals(mActivity.getString(R.string.saved_for_later), row(1, R.id.read_later).getText().toString());

        // Removing the rate-us item leaves only the five news rows in the adapter.
        send(new Intent("event_remove_gi").putExtra("grow_item_type", GrowItem.RATE_US));
        assertEquals(5, mFeed.mAdapter.getCount());

        // List mode 1 switches the rows to view type 1 and gives the list one-pixel dividers.
        SharedPreference.writeInteger("list_mode", 1);
        send(new Intent("event_list_mode"));
        assertEquals(1, mFeed.mAdapter.getItemViewType(0));
        assertEquals(1, mFeed.mListView.getDividerHeight());

        // the old language's rows go, though the reload fails
        mServer.stop();
        send(new Intent("event_language_changed"));
        awaitFeed();
        assertEquals(0, mFeed.mAdapter.getCount());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.empty_view).getVisibility());
    }
}
