/*
 * Tests WebViewFragment placed in a bare AppCompatActivity, with the active network type set
 * before each start. start builds a new activity for each call, adds a fragment for FIRST, and
 * fills a RoboMenu from the fragment's onCreateOptionsMenu, so mMenu reflects how the fragment
 * enables items and sets their icons. Page history and load progress are driven through
 * ShadowWebView and the fragment's WebChromeClient.
 */
package com.elnovik.fragments;

import android.content.Context;
import android.net.*;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.webkit.WebView;

import com.elnovik.*;
import com.elnovik.model.RelatedItems;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

import static android.net.ConnectivityManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private static final String FIRST = "http://127.0.0.1:8765/article/1001";
    private static final String SECOND = "http://127.0.0.1:8765/article/1002";
    private AppCompatActivity mActivity;
    private Menu mMenu;

    /**
     * The network info is set before the fragment is attached, because whether FIRST loads at once
     * is decided then. Calling start again replaces mActivity and mMenu.
     */
    private WebViewFragment start(int networkType) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        networkType, 0, true, NetworkInfo.State.CONNECTED));
        mActivity = Robolectric.setupActivity(AppCompatActivity.class);
        WebViewFragment fragment = WebViewFragment.getInstance(FIRST);
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        mMenu = new RoboMenu(mActivity);
        // A bare activity creates no options menu for the fragment, so the test creates it by hand
        // to see the item states.
        fragment.onCreateOptionsMenu(mMenu, new MenuInflater(mActivity));
        return fragment;
    }

    private WebView webView() {
        return mActivity.findViewById(R.id.webView);
    }

    @Test
    public void firstLoadOnlyOnWifi() {
        // On a mobile network nothing loads; a fresh start on Wi-Fi loads FIRST.
        start(TYPE_MOBILE);
        assertNull(shadowOf(webView()).getLastLoadedUrl());
        start(TYPE_WIFI);
        assertEquals(FIRST, shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void loadUrlLoadsEachNewArticleOnAClearedPage() throws Exception {
        WebViewFragment fragment = start(TYPE_WIFI);
        ShadowWebView web = shadowOf(webView());
        // Reloading the article already shown leaves its single history entry untouched.
        web.pushEntryToHistory(FIRST);
        fragment.loadUrl();
        assertEquals(1, webView().copyBackForwardList().getSize());

        // The lenient Gson parse accepts single quotes and sets only the item's uri.
        fragment.setItem(new Gson().fromJson("{uri:'" + SECOND + "'}", RelatedItems.class));
        fragment.loadUrl();
        assertTrue(web.wasClearHistoryCalled());
        assertEquals(SECOND, web.getLastLoadedUrl());
        assertEquals("http://www.publisher.example/", web.getLastAdditionalHttpHeaders().get("Referer"));
        // Stands for the blank page the fragment clears to, followed by the new article. At 60%
        // progress Previous stays disabled, and at 100% both entries are gone.
        web.pushEntryToHistory("about:blank");
        web.pushEntryToHistory(SECOND);
        web.getWebChromeClient().onProgressChanged(webView(), 60);
        assertFalse(mMenu.findItem(R.id.actionPrevious).isEnabled());
        web.getWebChromeClient().onProgressChanged(webView(), 100);
        assertEquals(0, webView().copyBackForwardList().getSize());

        // With two real pages in history, a completed load enables Previous.
        web.pushEntryToHistory(SECOND);
        web.pushEntryToHistory(FIRST);
        web.getWebChromeClient().onProgressChanged(webView(), 100);
        assertTrue(mMenu.findItem(R.id.actionPrevious).isEnabled());

        fragment.onOptionsItemSelected(mMenu.findItem(R.id.actionShare));
        Thread.sleep(500); // the pressed icon comes back on the main thread only
        // The share icon is dimmed to alpha 100 when pressed, and restored to 255 after 300 ms of
        // main-looper time.
        assertEquals(100, mMenu.findItem(R.id.actionShare).getIcon().getAlpha());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(255, mMenu.findItem(R.id.actionShare).getIcon().getAlpha());
        // Share entry 3 starts an activity whose data carries the article URL encoded as the url
        // parameter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(shadowOf(mActivity).getNextStartedActivity().getDataString().contains("url=" + Uri.encode(SECOND)));
    }
}
