/*
 * Shows a web page in a retained fragment, loading every URL, including links the user taps, with
 * an extra Referer header. The host sets the address with setUrl or setItem and calls loadUrl. The
 * first load happens in onCreateView only when there is no saved state and the device is on Wi-Fi.
 * While a page loads, the chrome client shows its progress in a reused toast and refreshes the
 * back and forward menu items through setImageAlpha. The clearHistory flag, set by loadUrl, keeps
 * those items disabled until the new page reaches 100%, when the old history is dropped.
 */
package com.elnovik.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.elnovik.R;
import com.elnovik.model.RelatedItems;
import com.elnovik.share.ShareItemLogic;
import com.elnovik.utilities.NetworkUtil;
import com.elnovik.views.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends Fragment {

    /**
     * Set in onCreateView and nulled by the delayed runnable from onDestroy, which is why loadUrl,
     * setImageAlpha, clearWebView and getLastLoadedUrl check it for null.
     */
    private WebView mWebView;
    /**
     * Menu items are captured in onCreateOptionsMenu and stay null until the menu is built, which
     * is why setImageAlpha checks them.
     */
    private MenuItem previous;
    private MenuItem next;
    private MenuItem refresh;
    /**
     * Flurry parameters for one share action; rebuilt on each share tap, then extended with the
     * chosen network by the dialog callback.
     */
    private HashMap<String,String> mFlurryParamsShareItem;

    /**
     * Headers sent with every load, both the first one and each link followed through
     * shouldOverrideUrlLoading.
     */
    Map<String, String> extraHeaders;
    private String url;
    /**
     * One toast is reused for all progress updates, so each percent replaces the text instead of
     * queuing a new toast. It is null while the fragment is stopped.
     */
    private Toast toast;
    /**
     * Last progress text, such as "40%", also used as the text when the toast is made.
     */
    private String progress;
    /**
     * True from a loadUrl call until the new page reports 100% progress. While it is set, back and
     * forward stay disabled.
     */
    private boolean clearHistory;
    private RelatedItems item;
    private MenuItem share;
    private String title;
    private String source;

    /**
     * Icon alphas on the 0 to 255 scale: full opacity for enabled items, dimmed for disabled or
     * pressed ones.
     */
    int enabledAlpha = 255;
    int disabledAlpha = 100;


    /**
     * The url goes both into the arguments bundle and directly into the field; the field is what
     * onCreateView and loadUrl read.
     */
    public static WebViewFragment getInstance(String url){
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("item_url",url);
        fragment.setArguments(args);
        fragment.setUrl(url);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps url, item and clearHistory across configuration changes.
        setRetainInstance(true);
        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "http://www.publisher.example/");
        // Made here and again in onStart after onStop has dropped it.
        toast = Toast.makeText(getActivity(), progress, Toast.LENGTH_SHORT);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview,container,false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        setUpWebView();
        // Restoring saved WebView state comes before loading the url, so a recreated view keeps
        // its page and history. Without saved state the url loads only on Wi-Fi; otherwise the
        // view stays empty until loadUrl is called.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }else if (!TextUtils.isEmpty(url)&& NetworkUtil.isUsingWifi(getActivity())){
            mWebView.loadUrl(url,extraHeaders);
        }
        return view;
    }

    private void setUpWebView(){
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // Clears the cache, disk files included, before any page is loaded.
        mWebView.clearCache(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Back and forward are refreshed at both the start and the finish of a load,
                // because the history can change at either point.
                setImageAlpha();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setImageAlpha();
                super.onPageFinished(view, url);
            }
        });
    }

    // Delay destroying the webview until the zoom controls have timed out
    @Override
    public void onDestroy() {
        // The delay is the zoom controls timeout plus one second; for example a 3000 ms timeout
        // gives a 4000 ms delay.
        long timeout = ViewConfiguration.getZoomControlsTimeout();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            // mWebView is still null here if onCreateView never ran.
            if(mWebView!=null){
                mWebView.destroy();
                mWebView = null;
            }
           }
        }, (timeout + 1000));
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recreates the toast dropped by onStop; on the first start the toast from onCreate is
        // still there.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), progress, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancelToast also drops the reference, so no progress toasts appear after the fragment
        // has stopped. onStart makes the toast again.
        cancelToast();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page and its back/forward history, so onCreateView restores it instead of
        // loading the url again.
        mWebView.saveState(outState);
    }

    /**
     * Dims the icon for 300 ms as press feedback; full alpha comes back on the main thread.
     */
    private void showPressedState(final MenuItem item) {
        item.getIcon().setAlpha(disabledAlpha);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                item.getIcon().setAlpha(enabledAlpha);
            }
        }, 300);
    }



    public void setUrl(String url){
        this.url = url;
    }

    /**
     * A null item leaves every field unchanged. Otherwise the url, and the title and source used
     * for sharing, come from the item.
     */
    public void setItem(RelatedItems item){
        if(item!=null){
            this.item = item;
            this.url = item.getUri();
            this.title = item.getTitle();
            this.source = item.getAssociatedSource();
        }
    }

    public RelatedItems getItem(){
        return item;
    }

    /**
     * Loads only when url differs from the current history entry, so repeated calls with the same
     * url do nothing. The view is blanked first, and clearHistory is set so the previous article's
     * pages cannot be reached with back.
     */
    public void loadUrl(){
        if(mWebView!=null && !getLastLoadedUrl().equals(url)){
            mWebView.stopLoading();
            clearWebView();
            clearHistory = true;
            mWebView.loadUrl(url,extraHeaders);
        }
    }

    /**
     * Enables a direction only when the WebView can move that way and no new article is still
     * loading; disabled items are also dimmed. Runs on page start, page finish and every progress
     * change.
     */
    public void setImageAlpha(){
        if(mWebView!=null){
            if(previous!=null){
                if (mWebView.canGoBack() && !clearHistory) {
                    previous.setEnabled(true);
                    previous.getIcon().setAlpha(enabledAlpha);
                } else {
                    previous.setEnabled(false);
                    previous.getIcon().setAlpha(disabledAlpha);
                }
            }
            if(next!=null){
                if (mWebView.canGoForward() && !clearHistory) {
                    next.setEnabled(true);
                    next.getIcon().setAlpha(enabledAlpha);
                } else {
                    next.setEnabled(false);
                    next.getIcon().setAlpha(disabledAlpha);
                }
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // No toast while the fragment is hidden, or while it is stopped, since toast is null
            // then.
            if (toast != null && !WebViewFragment.this.isHidden()) {
                progress = newProgress + "%";
                toast.setText(progress);
                toast.show();
            }
            setImageAlpha();
            // At 100% the earlier article's history is cleared and the flag reset, so later
            // setImageAlpha calls can enable back and forward again.
            if (newProgress == 100 && clearHistory) {
                mWebView.clearHistory();
                clearHistory = false;
            }
        }
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * Items are looked up once here and kept in fields so that setImageAlpha and showPressedState
     * can update them later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_webview_activity, menu);
        previous = menu.findItem(R.id.actionPrevious);
        next = menu.findItem(R.id.actionNext);
        refresh = menu.findItem(R.id.actionRefresh);
        share = menu.findItem(R.id.actionShare);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled id returns true; only other ids go to the superclass.
        boolean retValue = true;
        final int id = item.getItemId();
        // Back and forward log a Flurry event only when a move actually happens.
        if (id == R.id.actionPrevious) {
            if (mWebView.canGoBack()) {
                FlurryAgent.logEvent("Back button pressed in webview");
                mWebView.goBack();
            }
        } else if (id == R.id.actionNext) {
            if (mWebView.canGoForward()) {
                FlurryAgent.logEvent("Forward button pressed in webview");
                mWebView.goForward();
            }
        } else if (id == R.id.actionRefresh){
            // Refresh and share have no enabled state, so they only get a short dimmed flash as
            // feedback.
            showPressedState(refresh);
            mWebView.reload();
        } else if(id == R.id.actionShare){
            showPressedState(share);
            mFlurryParamsShareItem = new HashMap<String,String>();
            mFlurryParamsShareItem.put("Shared from", "WebView");
            mFlurryParamsShareItem.put("Item type","Article");
            // ShareItemLogic is built when a network is chosen, so it uses url, title and source
            // as they are at that moment.
            ShareDialog dialog = ShareDialog.newInstance(new ShareDialog.onShareClickListener() {
                @Override
                public void onClick(int which) {
                    ShareItemLogic mShareItemLogic = new ShareItemLogic(getActivity(),url,title,source);
                    // Each choice adds its network name to the shared parameter map before calling
                    // the matching share method; any other value does nothing.
                    if (which == ShareDialog.FACEBOOK_SHARE) {
                        mFlurryParamsShareItem.put("Social Network", "Facebook");
                        mShareItemLogic.shareItemWithFacebook(mFlurryParamsShareItem);
                    } else if (which == ShareDialog.TWITTER_SHARE) {
                        mFlurryParamsShareItem.put("Social Network", "Twitter");
                        mShareItemLogic.shareWithTwitter(mFlurryParamsShareItem);
                    } else if (which == ShareDialog.POCKET_SHARE) {
                        mFlurryParamsShareItem.put("Social Network", "By Share List(Uncertain)");
                        mShareItemLogic.showShareItemList(mFlurryParamsShareItem);
                    } else if(which == ShareDialog.LINKEDIN_SHARE){
                        mFlurryParamsShareItem.put("Social Network", "Linkedin");
                        mShareItemLogic.shareWithLinkedin(mFlurryParamsShareItem);
                    } else if(which == ShareDialog.COPYURL_SHARE){
                        mFlurryParamsShareItem.put("Social Network", "By Copy URL(Uncertain)");
                        mShareItemLogic.shareByClipboard(mFlurryParamsShareItem);
                    } else if(which ==  ShareDialog.EMAIL_SHARE){
                        mFlurryParamsShareItem.put("Social Network", "By EMail(Uncertain)");
                        mShareItemLogic.shareByMail(mFlurryParamsShareItem);
                    }
                }
            });
            dialog.show(getActivity().getSupportFragmentManager(), " sharedialog");

        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * Before Jelly Bean MR2 the view is emptied with clearView, on newer versions by loading
     * about:blank. History is cleared and loading stopped afterwards, and clearCache(false) keeps
     * the disk cache.
     */
    public void clearWebView(){
        if (mWebView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWebView.clearView();
            } else {
                mWebView.loadUrl("about:blank");
            }
            mWebView.clearHistory();
            mWebView.stopLoading();
            mWebView.clearCache(false);
        }

    }

    /**
     * Returns "" when there is no WebView or no history, so callers can call equals without a null
     * check. It reads the current entry, the page loaded last.
     */
    private String getLastLoadedUrl() {
        if (mWebView == null || mWebView.copyBackForwardList() == null )
            return "";

        WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
        // An empty list means nothing has been loaded yet.
        if (mWebBackForwardList.getSize() <= 0)
            return "";

        WebHistoryItem historyItem = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex());
        if (historyItem != null && historyItem.getUrl() != null)
            return historyItem.getUrl();
        else
            return "";
    }
}
