/*
 * Exercises the static helpers of CommonUtilities from a plain AppCompatActivity host. Each test
 * starts its own ContentServer on port 8765, which counts article opens and shares. Each test also
 * stores one cluster, 101, with three items: a titled article, an untitled article and an .mp4
 * video. Assertions read the stored cluster back through ClusterDBAdapter, so they see what the
 * helpers wrote to the database.
 */
package com.elnovik.utilities;

import android.content.*;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import com.elnovik.*;
import com.elnovik.database.*;
import com.elnovik.model.*;
import com.elnovik.video.VideoPlayerActivity;
import com.elnovik.views.ShareDialog;
import com.google.gson.Gson;

import contentserver.ContentServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static com.elnovik.utilities.CommonUtilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilitiesTest {

    private static final String URL = "http://127.0.0.1:8765/article/";
    private ContentServer mServer;
    private AppCompatActivity mHost;
    private Clusters mCluster;

    @Before
    public void setUp() {
        mServer = ContentServer.start(8765);
        // Runs AsyncTasks inline, so the server calls the helpers make finish before the counts
        // are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mHost = Robolectric.setupActivity(AppCompatActivity.class);
        // The third item, an .mp4 with imageType 4, is the only one the video coverage list shows.
        mCluster = new Gson().fromJson("{clusters:[{clusterID:101,maxItemsCount:3,relatedItems:["
                + "{itemID:1,title:'Cup final',uri:'" + URL + "1',associatedSource:'Daily Star'},"
                + "{itemID:2,uri:'" + URL + "2'},{itemID:3,uri:'" + URL + "3.mp4',imageType:4}]}]}",
                LatestNewsResultModel.class).getClusters().get(0);
        // stored() reads the cluster back by the id it has after this call.
        ClusterDBAdapter.getInstance(mHost).storeClusters(Collections.singletonList(mCluster), "All News");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private RelatedItems item(int index) {
        return mCluster.getRelatedItems().get(index);
    }

    private Clusters stored() {
        return ClusterDBAdapter.getInstance(mHost).getClusterById(mCluster.getId());
    }

    private CoverageVideoFeedActivity coverage(boolean isVideo) {
        return Robolectric.buildActivity(CoverageVideoFeedActivity.class, goToMoreCoverage(mHost, isVideo, mCluster)).setup().get();
    }

    private Intent started(android.app.Activity host) {
        // Returns and removes the next activity the host started, or null when there is none.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void readArticleAndRedirectToSite() {
        Intent intent = readArticle(mHost, item(0));
        assertEquals("Cup final Daily Star", intent.getStringExtra("title") + " " + intent.getStringExtra("associatedSource"));
        // By default the article opens in the in-app WebViewActivity. With externalBrowserEnabled
        // set, both helpers switch to ACTION_VIEW on the article URL.
        redirectToSite(item(0), mHost);
        assertEquals(WebViewActivity.class.getName(), started(mHost).getComponent().getClassName());

        SharedPreference.writeBoolean("externalBrowserEnabled", true);
        assertEquals(Intent.ACTION_VIEW, readArticle(mHost, item(0)).getAction());
        redirectToSite(item(0), mHost);
        assertEquals(URL + "1", started(mHost).getDataString());

        // With no active network nothing is started, and a toast asks the user to check the
        // connection.
        shadowOf((ConnectivityManager) mHost.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        redirectToSite(item(0), mHost);
        assertNull(started(mHost));
        assertEquals(mHost.getString(R.string.check_internet_connection_), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void markArticleAsReadReportsOnceBroadcastsAlways() {
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(mHost).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("EVENT_READ_ITEM_CHANGED"));
        // Two calls give two broadcasts but only one open reported to the server. The cluster is
        // marked read both in the database and in the metadata map.
        markArticleAsRead(mHost, item(0));
        markArticleAsRead(mHost, item(0));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, broadcasts[0]);
        assertEquals(1, mServer.openedCount(URL + "1"));
        assertTrue(stored().isClusterRead() && stored().getRelatedItem(1).isSourceRead());
        assertTrue(ItemMetaDataDbAdapter.getInstance(mHost).getReadClusterMap().get(101L)[0]);
    }

    @Test
    public void saveReadLaterKeepsClusterWhileAnItemIsSaved() {
        saveReadLater(mHost, false, item(0));
        saveReadLater(mHost, false, item(1));
        // Unsaving item 0 while item 1 is still saved keeps the cluster saved; only item id 2
        // remains in the saved list.
        saveReadLater(mHost, true, item(0));
        assertTrue(stored().isReadLater());
        assertEquals(Collections.singletonList(2L), ItemMetaDataDbAdapter.getInstance(mHost).getReadLaterItemsIds());
        saveReadLater(mHost, true, item(1));
        assertFalse(stored().isReadLater());
    }

    @Test
    public void shareArticleSharesTheChosenWay() {
        shareArticle(mHost, mHost.getSupportFragmentManager(), item(0), "Summary");
        shadowOf(getMainLooper()).idle();
        // Choosing e-mail sends the title as the subject and reports one share of the article.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ShareDialog.EMAIL_SHARE);
        assertEquals("Cup final", started(mHost).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(1, mServer.sharedCount(URL + "1"));
    }

    @Test
    public void moreCoverageListsItemsOrVideos() {
        // Without the video flag all three items are listed, and clicking position 1 opens item 2
        // and marks it read.
        CoverageVideoFeedActivity feed = coverage(false);
        assertEquals(3, feed.getListView().getCount());
        feed.getListView().performItemClick(null, 1, 0);
        assertEquals(URL + "2", started(feed).getStringExtra("uri"));
        assertTrue(stored().getRelatedItem(2).isSourceRead());

        // With the flag only the video item is listed. Its click starts VideoPlayerActivity, which
        // plays the .mp4 URL.
        feed = coverage(true);
        assertEquals(1, feed.getListView().getCount());
        feed.getListView().performItemClick(null, 0, 0);
        Intent play = started(feed);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoView video = (VideoView) shadowOf(Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get()).getContentView();
        assertEquals(URL + "3.mp4", shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void registrationIdOnlyForItsAppVersion() {
        // The stored id is returned only while the stored app version equals the current one; an
        // unset or older version gives an empty string.
        SharedPreference.writeString("gcm_reg_id", "reg-1");
        assertEquals("", getRegistrationId(mHost));
        SharedPreference.writeInteger("registered_app_ver", getAppVersion(mHost));
        assertEquals("reg-1", getRegistrationId(mHost));
        SharedPreference.writeInteger("registered_app_ver", getAppVersion(mHost) - 1);
        assertEquals("", getRegistrationId(mHost));
    }

    @Test
    public void sourcesStringFormsAndLastMatchIndex() {
        // With maxItemsCount 3 the first source is followed by 2 others, worded according to the
        // format argument. A value of 2 gives the singular "1 other", and 1 gives the source
        // alone.
        assertEquals("Daily Star and 2 others", getSourcesString(mHost, mCluster, 0));
        assertEquals("Daily Star + 2", getSourcesString(mHost, mCluster, 1));
        mCluster.maxItemsCount = 2;
        assertEquals("Daily Star and 1 other", getSourcesString(mHost, mCluster, 0));
        mCluster.maxItemsCount = 1;
        assertEquals("Daily Star", getSourcesString(mHost, mCluster, 0));
        // getIndex returns the last matching index, 2 for 5 in {5, 1, 5}, and 0 for 7, which is
        // absent from {5, 1}.
        assertEquals(2, getIndex(5, new int[] {5, 1, 5}));
        assertEquals(0, getIndex(7L, new long[] {5, 1}));
    }
}
