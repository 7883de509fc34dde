/*
 * Drives the plain NewsListAdapter of MainActivity's feed against a ContentServer on port 8765.
 * Two sources are blocked before start-up so the first two rows are known, and the test then waits
 * for data. Each action builds a fresh row view, clicks the row or one of its buttons and idles
 * the main looper. It then checks the started intent, the server's counts or the database.
 */
package com.elnovik.viewadapters;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnovik.CoverageVideoFeedActivity;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.WebViewActivity;
import com.elnovik.database.DatabaseHelper;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.model.BlockedSource;
import com.elnovik.video.VideoPlayerActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsListAdapterTest {

    /**
     * The article shown in row 1.
     */
    private static final String ARTICLE = "http://127.0.0.1:8765/article/1005";

    private ContentServer mServer;
    private ActivityController<MainActivity> mMain;
    private MainActivity mActivity;
    private NewsListAdapter mAdapter;

    @Before
    public void openFeed() throws Exception {
        mServer = ContentServer.start(8765);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // with these blocked, row 0 shows the video 1003 and row 1 the article 1005
        for (String name : new String[]{"Daily Star", "Morning Post"}) {
            BlockedSource source = new BlockedSource();
            source.sourceName = name;
            DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getRuntimeExceptionDao(BlockedSource.class).create(source);
        }
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mMain.get();
        ListView list = mActivity.findViewById(R.id.listView);
        mAdapter = (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Start-up fills the feed later, so each test first waits until the adapter holds data.
        await(() -> !mAdapter.getData().isEmpty());
    }

    @After
    public void stopServer() {
        // its feed no longer hears the app's broadcasts
        mMain.destroy();
        mServer.stop();
    }

    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so posted
        // results arrive. It never fails by itself, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    private View row(int position) {
        // A fresh row each time, built without a recycled view or a parent, so it reflects the
        // current read and saved state.
        return mAdapter.getView(position, null, null);
    }

    private void click(int position, int id) {
        View row = row(position);
        (id == 0 ? row : row.findViewById(id)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aRowOpensItsArticleOrPlaysItsVideoAndIsMarkedRead() throws Exception {
        click(1, 0);
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        // A news row opens WebViewActivity on the article and reports one open to the server.
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(ARTICLE, opened.getStringExtra("uri"));
        await(() -> mServer.openedCount(ARTICLE) == 1);
        assertEquals(1, mServer.openedCount(ARTICLE));
        // After reading, the rebuilt row shows its title in gray_1.
        assertEquals(mActivity.getResources().getColor(R.color.gray_1),
                ((TextView) row(1).findViewById(R.id.title)).getCurrentTextColor());

        click(0, 0);
        // The video row goes to VideoPlayerActivity with the video URL instead.
        Intent played = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), played.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/article/1003", played.getStringExtra("VIDEO_URL"));
    }

    @Test
    public void aRowSavesSharesAndOpensMoreCoverageOrVideos() throws Exception {
        // The read-later button toggles: the first click saves item 1005 and relabels the button,
        // and the second removes it.
        click(1, R.id.read_later);
        assertTrue(ItemMetaDataDbAdapter.getInstance(mActivity).getReadLaterItemsIds().contains(1005L));
        assertEquals(mActivity.getString(R.string.saved_for_later),
                ((TextView) row(1).findViewById(R.id.read_later)).getText().toString());
        click(1, R.id.read_later);
        assertFalse(ItemMetaDataDbAdapter.getInstance(mActivity).getReadLaterItemsIds().contains(1005L));

        click(1, R.id.share);
        // Sharing shows the dialog fragment tagged sharedialog.
        assertNotNull(mActivity.getSupportFragmentManager().findFragmentByTag("sharedialog"));

        // Row 1 has no videos button, so more coverage opens the article list with the cluster id
        // and the video flag false. Row 0's videos button sets the flag.
        assertEquals(View.GONE, row(1).findViewById(R.id.videos).getVisibility());
        click(1, R.id.more_coverage);
        Intent coverage = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CoverageVideoFeedActivity.class.getName(), coverage.getComponent().getClassName());
        assertEquals(mAdapter.getData().get(1).getId(), coverage.getIntExtra("bundle_cluster_id", -1));
        assertFalse(coverage.getBooleanExtra("bundle_key_is_video", true));
        click(0, R.id.videos);
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getBooleanExtra("bundle_key_is_video", false));
    }
}
