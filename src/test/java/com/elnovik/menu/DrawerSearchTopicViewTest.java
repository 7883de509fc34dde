/*
 * Tests the drawer's topic list in MainActivity against the local ContentServer. AsyncTasks run
 * inside execute, so only main-looper posts remain, and settle runs those together with the
 * drawer's slide. names reads the topic rows in order, and feedTopics reads the topic of each
 * cluster DataManager holds for index 0. Clicks on a row's name, star, block and default buttons
 * are checked against TopicDBAdapter and the reloaded feed.
 */
package com.elnovik.menu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.DataManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.Topic;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerSearchTopicViewTest {

    private ContentServer mServer;
    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mRows;

    @Before
    public void start() {
        mServer = ContentServer.start(8765);
        // tasks run in execute(); their results come with the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        // its feed no longer hears the app's broadcasts
        mMain.destroy();
        mServer.stop();
    }

    /**
     * The topic extra picks the feed shown first. With drawer set, the drawer opens on the popular
     * tab and the test waits for it to settle.
     */
    private void open(String topic, boolean drawer) {
        mMain = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("topic", topic)).setup();
        mActivity = mMain.get();
        mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);
        mRows = mActivity.findViewById(R.id.topicsList);
        settle();
        if (drawer) {
            mActivity.openDrawerInPopularTab();
            settle();
        }
    }

    // runs main-looper posts and the drawer's slide, a frame at a time (nothing draws here)
    private void settle() {
        // 30 frames of 20 ms, so 600 ms of looper time, enough for the slide to finish.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            mDrawerLayout.computeScroll();
        }
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < mRows.getChildCount(); i++) {
            // Each row is a TopicRowView, and its topic is the name shown.
            names.add(((TopicRowView) mRows.getChildAt(i)).getTopic());
        }
        return names;
    }

    private void search(String query) {
        ((EditText) mActivity.findViewById(R.id.edtSearchTopic)).setText(query);
        settle();
    }

    private View button(String topic, int id) {
        // Finds a topic's row by its position in names, then the button inside it.
        return mRows.getChildAt(names().indexOf(topic)).findViewById(id);
    }

    private List<String> feedTopics() {
        List<String> topics = new ArrayList<String>();
        for (Clusters cluster : DataManager.getInstance().getClusters(0)) {
            topics.add(cluster.getTopicName());
        }
        return topics;
    }

    @Test
    public void emptyFeedActionOpensPopularTopicsAndANameSelectsIt() {
        // A topic with no clusters leaves the feed empty. Its action opens the popular list of
        // four, and tapping World selects that topic, closes the drawer and loads only World
        // clusters.
        open("Nothing here", false);
        mActivity.findViewById(R.id.empty_action).performClick();
        settle();
        assertTrue(mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(List.of("Sports", "Technology", "World", "Science"), names());

        button("World", R.id.txtTopicName).performClick();
        settle();
        assertEquals("World", mActivity.getSelctedTopic());
        assertFalse(mDrawerLayout.isDrawerVisible(GravityCompat.START));
        assertEquals(List.of("World"), feedTopics());
    }

    @Test
    public void aDrawerOpenedByASwipeShowsPopularTopics() {
        open("All News", false);
        // Opening the drawer directly, as a swipe would, also fills the popular list.
        mDrawerLayout.openDrawer(GravityCompat.START);
        settle();
        assertEquals(4, names().size());
    }

    @Test
    public void searchShowsMatchingTopicsNoMatchNoneEmptyQueryPopular() {
        open("All News", true);
        // A query shows only matching topics and hides the progress view once done. A query with
        // no match shows none, and an empty query brings back the four popular topics.
        search("te");
        assertEquals(List.of("Technology"), names());
        assertEquals(View.GONE, mActivity.findViewById(R.id.searchProgress).getVisibility());
        search("Zebra");
        assertEquals(Collections.emptyList(), names());
        search("");
        assertEquals(4, names().size());
    }

    @Test
    public void blockStarDefaultAreStoredOncePerChangeAndChangeTheFeeds() {
        open("My News", true);
        // My News starts with no clusters because no topic is starred yet.
        assertEquals(Collections.emptyList(), feedTopics());
        TopicDBAdapter topics = TopicDBAdapter.getInstance(mActivity);

        // A star stores the topic as type 0 with the locale "en".
        button("Technology", R.id.imgFavoriteTopic).performClick();
        List<Topic> starred = topics.getTopicsByTypeIn(List.of(0));
        assertEquals(1, starred.size());
        assertEquals("Technology", starred.get(0).getTopicName());
        assertEquals("en", starred.get(0).getLocale());
        topics.deleteByTopicName("Technology");
        // After the stored row is deleted, the star is still selected, so this click un-stars,
        // stores nothing, and the type reads -1.
        button("Technology", R.id.imgFavoriteTopic).performClick();
        assertEquals(-1, topics.getTopicType("Technology")); // a repeat click stores nothing
        // The default button stores the topic as type -1, and a star then changes it to type 0.
        button("Technology", R.id.btnDefaultTopic).performClick();
        assertEquals(1, topics.getTopicsByTypeIn(List.of(-1)).size());
        button("Technology", R.id.imgFavoriteTopic).performClick();
        assertEquals(0, topics.getTopicType("Technology"));

        // closing the drawer reloads My News with the starred topic
        mDrawerLayout.closeDrawers();
        settle();
        // Closing the drawer reloads My News, which now holds two Technology clusters.
        assertEquals(List.of("Technology", "Technology"), feedTopics());

        mActivity.openDrawerInPopularTab();
        settle();
        assertTrue(button("Technology", R.id.imgFavoriteTopic).isSelected());
        // Block stores Sports as type 1, so All News then shows Technology and leaves Sports out.
        button("Sports", R.id.imgBlockTopic).performClick();
        assertEquals(1, topics.getTopicType("Sports"));
        mActivity.findViewById(R.id.txtAllNews).performClick();
        settle();
        assertEquals(mActivity.getString(R.string.topicAllNews), mActivity.getSelctedTopic());
        assertTrue(feedTopics().contains("Technology"));
        assertFalse(feedTopics().contains("Sports"));
    }
}
