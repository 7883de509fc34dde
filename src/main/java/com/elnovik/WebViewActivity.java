package com.elnovik;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.elnovik.share.ShareItemLogic;
import com.elnovik.views.ShareDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one article from the intent extras "uri", "title" and "associatedSource" in a WebView, and
 * sends the extra Referer header on the first load and on every link the user follows.
 */
@SuppressLint({"SetJavaScriptEnabled", "ShowToast"})
public class WebViewActivity extends ActionBarFragmentActivity {

    private static final String TAG = "WebViewActivity";

    // Url passed from action bundle intent
    private String url;

    // title of the article
    private String title;

    // source of the article
    private String source;

    // Web view for this activity
    private WebView mWebView;

    // Progress of the load, displayed in toast
    private String progress;

    // Toast used to show progress to user
    private Toast toast;

    // Headers to add when requesting article in web view
    private Map<String, String> extraHeaders;

    // Action bar buttons we manipulate depending on web view state
    private MenuItem previous;
    private MenuItem next;
    private MenuItem refresh;
    private MenuItem share;

    // Share item Flurry params
    private HashMap<String, String> mFlurryParamsShareItem;

    // Alphas we use for our action bar buttons
    int enabledAlpha = 255;
    int disabledAlpha = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setupActionBarWebView();
        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://www.publisher.example/");
        // Without extras, url, title and source all stay null, and title and source are passed to
        // sharing unchanged.
        if (getIntent().getExtras() != null) {
            url = getIntent().getExtras().getString("uri");
            title=getIntent().getExtras().getString("title");
            source=getIntent().getExtras().getString("associatedSource");
        }

        // Setup Webview and the chrome client to display a progress toast when the article is loading.
        setUpWebView();
        // This runs after setUpWebView has already started loading url, so the saved back/forward
        // state is applied over that fresh load.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }

        // make a toast so we can cancel it
        toast = Toast.makeText(this, progress, Toast.LENGTH_SHORT);

    }

    /**
     * Setup the webview to view the article specified.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "ShowToast"})
    private void setUpWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // clearCache(true) also drops disk-cached files, so the article load below is not served
        // from an earlier cache.
        mWebView.loadUrl("about:blank");
        mWebView.clearCache(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the app handled this navigation. Reloading through loadUrl
                // is what attaches extraHeaders to followed links.
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Back and forward buttons are refreshed on every new page and again on every
                // progress change.
                setImageAlpha();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // Once the webview is set up with the chrome and web client, load the article URL with those extra headers.
        mWebView.loadUrl(url, extraHeaders);
    }

    @Override
    public void onPause() {
        super.onPause();
        // CookieSyncManager.createInstance must have run before this point, or getInstance throws.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop dropped the toast; progress shows again once the user is back.
        if (toast == null) {
            toast = Toast.makeText(this, progress, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the web view only after the zoom controls timeout has passed
        long timeout = ViewConfiguration.getZoomControlsTimeout();
        // The handler is bound to the main thread, so destroy runs there. For example, a 3000 ms
        // zoom timeout gives a 4000 ms delay. Nulling mWebView makes the null checks elsewhere
        // skip the destroyed view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        }, timeout + 1000);

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Removing the decor view's children detaches the WebView from the window before the
        // delayed destroy runs.
        ViewGroup view = (ViewGroup)getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Make sure we don't leave displaying toast if the user left the application.
        cancelToast();
    }

    /**
     * Save state for Web View
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the back/forward list in the same bundle that onCreate passes to restoreState.
        mWebView.saveState(outState);
    }

    /**
     * Inflate menu for this activity, and find our buttons in action bar to manipulate
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_webview_activity, menu);
        // These items stay null until the menu is inflated, which is why setImageAlpha checks each
        // one.
        previous = menu.findItem(R.id.actionPrevious);
        next = menu.findItem(R.id.actionNext);
        refresh = menu.findItem(R.id.actionRefresh);
        share = menu.findItem(R.id.actionShare);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            // When launched into another task or as the task root, the parent stack is rebuilt so
            // Up leads to the app's parent screen instead of leaving the app.
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }

        } else if (itemId == R.id.actionPrevious) {
            // When there is no history in that direction, nothing happens, but the press still
            // counts as handled.
            if (this.mWebView.canGoBack())
            {
                FlurryAgent.logEvent("Back button pressed in webview");
                this.mWebView.goBack();
            }
        } else if (itemId == R.id.actionNext) {
            if (this.mWebView.canGoForward()) {
                FlurryAgent.logEvent("Forward button pressed in webview");
                this.mWebView.goForward();
            }
        } else if (itemId == R.id.actionRefresh) {
            showPressedState(refresh);
                mWebView.reload();
        }else if (itemId == R.id.actionShare) {
            showPressedState(share);
            // A fresh map for each share press keeps an earlier "Social Network" value from
            // carrying over. The chosen network is added only inside the click callback.
            mFlurryParamsShareItem = new HashMap<String, String>();
            mFlurryParamsShareItem.put("Shared from", "WebView");
            mFlurryParamsShareItem.put("Item type", "Article");
           ShareDialog dialog= ShareDialog.newInstance(new ShareDialog.onShareClickListener() {

               @Override
               public void onClick(int type) {
                   // This shares the url from the intent, not the page the user may have navigated
                   // to since.
                   ShareItemLogic mShareItemLogic = new ShareItemLogic(WebViewActivity.this, url, title, source);
                   if(type== ShareDialog.FACEBOOK_SHARE){
                       mFlurryParamsShareItem.put("Social Network", "Facebook");
                       mShareItemLogic.shareItemWithFacebook(mFlurryParamsShareItem);
                   }else if(type== ShareDialog.TWITTER_SHARE){
                       mFlurryParamsShareItem.put("Social Network", "Twitter");
                       mShareItemLogic.shareWithTwitter(mFlurryParamsShareItem);
                   }else if(type== ShareDialog.POCKET_SHARE){
                       mFlurryParamsShareItem.put("Social Network", "By Share List(Uncertain)");
                       mShareItemLogic.showShareItemList(mFlurryParamsShareItem);
                   }else if(type== ShareDialog.LINKEDIN_SHARE){
                       mFlurryParamsShareItem.put("Social Network", "Linkedin");
                       mShareItemLogic.shareWithLinkedin(mFlurryParamsShareItem);
                   }else if(type== ShareDialog.COPYURL_SHARE){
                       mFlurryParamsShareItem.put("Social Network", "By Copy URL(Uncertain)");
                       mShareItemLogic.shareByClipboard(mFlurryParamsShareItem);
                   }else if(type== ShareDialog.EMAIL_SHARE){
                       mFlurryParamsShareItem.put("Social Network", "By EMail(Uncertain)");
                       mShareItemLogic.shareByMail(mFlurryParamsShareItem);
                   }
               }
           });dialog.show(getSupportFragmentManager(), " sharedialog");

        } else {
            // Unhandled items return the superclass result. Every branch above returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Dims the icon, then restores full alpha after 300 ms on the main thread.
    private void showPressedState(final MenuItem item) {
        item.getIcon().setAlpha(disabledAlpha);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                item.getIcon().setAlpha(enabledAlpha);
            }
        }, 300);
    }



    /**
     * Cancel any toast before allowing user to exit activity
     */
    @Override
    public void onBackPressed() {
        cancelToast();
        this.finish();

        super.onBackPressed();
    }

    /**
     * Depending on current web view state, set back and forward button alpha accordingly
     */
    public void setImageAlpha() {
        // Null checks cover calls made before the menu exists and calls made after the delayed
        // destroy has cleared mWebView.
        if (mWebView != null) {
            if (previous != null) {
                // Set previous button
                if (mWebView.canGoBack()) {
                    previous.setEnabled(true);
                    previous.getIcon().setAlpha(enabledAlpha);
                } else {
                    previous.setEnabled(false);
                    previous.getIcon().setAlpha(disabledAlpha);
                }
            }
            if (next != null) {
                // Set next button
                if (mWebView.canGoForward()) {
                    next.setEnabled(true);
                    next.getIcon().setAlpha(enabledAlpha);
                } else {
                    next.setEnabled(false);
                    next.getIcon().setAlpha(disabledAlpha);
                }
            }
        }
    }

    /**
     * If a toast is visible, cancel it.
     */
    private void cancelToast() {
        // Clearing the field makes repeated calls harmless and stops progress updates until
        // onResume.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Swallow and log failures when unregistering a receiver
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            Crashlytics.log("i saved your ass stupid android");
            Crashlytics.logException(e);
        }
    }

    /**
     * Create our own WebChromeClient
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (toast != null) {
                // For example, newProgress 42 shows "42%".
                progress = newProgress + "%";
                toast.setText(progress);
                toast.show();
            }
            setImageAlpha();
        }
    }
}
