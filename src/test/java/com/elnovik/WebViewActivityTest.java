/*
 * Robolectric tests of WebViewActivity opened on an article served by a local content server on
 * port 8765. setUp starts the server, runs AsyncTasks inline and builds the activity with the
 * article address, title and source extras, and tearDown stops the server. The tests cover the
 * Referer header on the first load and on followed links, the back, forward and refresh menu
 * items, each share way with the count the server records, a share picked after the activity is
 * recreated, and the up button.
 */
package com.elnovik;

import android.content.*;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import com.elnovik.views.ShareDialog;

import contentserver.ContentServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String URL = "http://127.0.0.1:8765/article/1001";
    /**
     * The Referer expected on every load; the test only compares what the activity sends.
     */
    private static final String REFERER = "http://www.publisher.example/";
    private ContentServer mServer;
    private ActivityController<WebViewActivity> mController;
    private WebViewActivity mActivity;
    private WebView mWebView;
    private ShadowWebView mShadow;

    @Before
    public void setUp() {
        mServer = ContentServer.start(8765);
        // AsyncTasks run on the calling thread, so background work finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mController = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("uri", URL)
                .putExtra("title", "Cup final").putExtra("associatedSource", "Daily Star")).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.webView);
        mShadow = shadowOf(mWebView);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loadsArticleAndFollowedLinksWithReferer() {
        assertEquals(URL, mShadow.getLastLoadedUrl());
        assertEquals(REFERER, mShadow.getLastAdditionalHttpHeaders().get("Referer"));
        // Returning true means the activity loads the link itself, and the next asserts show it
        // sends the same header.
        assertTrue(mShadow.getWebViewClient().shouldOverrideUrlLoading(mWebView, URL + "?p=2"));
        assertEquals(URL + "?p=2", mShadow.getLastLoadedUrl());
        assertEquals(REFERER, mShadow.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void menuFollowsHistoryAndRefreshReloads() throws Exception {
        Menu menu = new RoboMenu(mActivity);
        mActivity.onCreateOptionsMenu(menu);
        mShadow.pushEntryToHistory(URL);
        mShadow.pushEntryToHistory(URL + "?p=2");
        // The enabled states are asserted only after a progress callback.
        mShadow.getWebChromeClient().onProgressChanged(mWebView, 50);
        assertTrue(menu.findItem(R.id.actionPrevious).isEnabled());
        assertFalse(menu.findItem(R.id.actionNext).isEnabled());

        shadowOf(mActivity).clickMenuItem(R.id.actionPrevious);
        mShadow.getWebChromeClient().onProgressChanged(mWebView, 50);
        // One step back from the second entry leaves nothing behind, so previous is disabled and
        // next enabled.
        assertEquals(1, mShadow.getGoBackInvocations());
        assertFalse(menu.findItem(R.id.actionPrevious).isEnabled());
        assertTrue(menu.findItem(R.id.actionNext).isEnabled());

        shadowOf(mActivity).clickMenuItem(R.id.actionRefresh);
        assertEquals(1, mShadow.getReloadInvocations());
        // the pressed icon comes back to full alpha on the main thread, not from another one
        Thread.sleep(500);
        // After 500 ms of waiting off the main looper the icon is still dimmed to 100; 300 ms of
        // looper time then brings it back to 255.
        assertEquals(100, menu.findItem(R.id.actionRefresh).getIcon().getAlpha());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(255, menu.findItem(R.id.actionRefresh).getIcon().getAlpha());
    }

    @Test
    public void shareDialogSharesEachWayAndTellsTheServer() {
        // Uri.encode gives the escaped link each share intent is expected to carry.
        String link = Uri.encode(URL);
        // Entries follow the share list's order; copy URL is null because it starts no activity
        // and is checked through the clipboard and toast.
        String[] expected = {"facebook.com/sharer/sharer.php?u=" + link, "tweet?text=Cup%20final%20" + link,
                "extra.TEXT=" + link + ";", "url=" + link + "&title=Cup%20final&source=Daily%20Star", null,
                "SENDTO;S.android.intent.extra.SUBJECT=Cup%20final;S.android.intent.extra.TEXT=Cup%20final%0A%0A" + link};
        for (int way = 0; way < expected.length; way++) {
            shadowOf(mActivity).clickMenuItem(R.id.actionShare);
            shadowOf(getMainLooper()).idle();
            // Picking an item must also close the dialog.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
            shadowOf(getMainLooper()).idle();
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            Intent started = shadowOf(mActivity).getNextStartedActivity();
            if (expected[way] != null) { // the share list is a chooser around the share intent
                Intent shared = started.hasExtra(Intent.EXTRA_INTENT) ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
                assertTrue(shared.toUri(0), shared.toUri(0).contains(expected[way]));
            }
        }
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(mActivity.getString(R.string.link_copied), ShadowToast.getTextOfLatestToast());
        // Each of the six ways reports one share to the server, copy URL included.
        assertEquals(6, mServer.sharedCount(URL));
    }

    @Test
    public void aPickAfterARotationStillShares() {
        shadowOf(mActivity).clickMenuItem(R.id.actionShare);
        shadowOf(getMainLooper()).idle();
        // Recreating the activity, as a rotation does; the retained dialog must stay showing and
        // still share.
        mController.recreate();
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ShareDialog.COPYURL_SHARE);
        // Copy URL starts no activity, so the server's count shows the pick reached the new
        // activity.
        assertEquals(1, mServer.sharedCount(URL));
    }

    @Test
    public void upGoesToMainActivity() {
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        // Runs the activity through the rest of its lifecycle to destruction.
        mController.pause().stop().destroy();
    }
}
