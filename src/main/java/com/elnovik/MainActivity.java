package com.elnovik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.fragments.NewsFeedFragment;
import com.elnovik.fragments.WebViewFragment;
import com.elnovik.menu.DrawerSearchTopicView;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.model.RelatedItems;
import com.elnovik.nfa.interstitial.DFPInterstitialManager;
import com.elnovik.nfa.interstitial.InterstitialLoader;
import com.elnovik.nfa.interstitial.NFAInterstitialManager;

/**
 * The app's start: the feed of the selected topic, and the topics drawer beside it; on a screen at
 * least 600dp wide, the article pane too.
 */
public class MainActivity extends ActionBarFragmentActivity {

    private DrawerLayout mDrawerLayout;
    private DrawerSearchTopicView mDrawerView;
    private String mSelectedTopic;
    private InterstitialLoader mInterstitialLoader;

    /**
     * NFA could not fetch its config: DFP serves the interstitials instead.
     */
    private BroadcastReceiver mLoaderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mInterstitialLoader.onDestroy();
            mInterstitialLoader = new DFPInterstitialManager(MainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which brings back a saved feed fragment that reads it.
        mSelectedTopic = savedInstanceState != null ? savedInstanceState.getString("topic")
                : getIntent().hasExtra("topic") ? getIntent().getStringExtra("topic")
                : getString(R.string.topicAllNews);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerView = (DrawerSearchTopicView) findViewById(R.id.drawer_view);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerView.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Tells the feed when rows in the drawer changed a topic's type.
                Intent event = mDrawerView.getTopicsChangedEvent();
                if (event != null) {
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(event);
                }
            }
        });
        if (savedInstanceState == null) {
            selectTopic(mSelectedTopic);
        }
        ElnovikConfig.AppConfig appConfig = ElnoVikApplication.getConfig().getAppConfig();
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoaderChangeReceiver,
                new IntentFilter("EVENT_INTERSTITIAL_LOADER_CHANGE"));
        if (appConfig.isClientMayShowAds()) {
            mInterstitialLoader = appConfig.isUsingDFPServer() ? new DFPInterstitialManager(this) : new NFAInterstitialManager(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("topic", mSelectedTopic);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoaderChangeReceiver);
        if (mInterstitialLoader != null) {
            mInterstitialLoader.onDestroy();
        }
        super.onDestroy();
    }

    public String getSelctedTopic() {
        return mSelectedTopic;
    }

    /**
     * Shows the feed of the topic in a new fragment.
     */
    public void selectTopic(String topic) {
        mSelectedTopic = topic;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new NewsFeedFragment()).commit();
    }

    /**
     * Makes the article pane beside the feed, on a screen that has one (sw600dp), for the feed's
     * first article; a pane that stands already keeps its article.
     */
    public void showFirstArticle(RelatedItems item) {
        if (findViewById(R.id.article_frame) != null && getArticlePane() == null) {
            WebViewFragment pane = WebViewFragment.getInstance(item.getUri());
            pane.setItem(item);
            getSupportFragmentManager().beginTransaction().add(R.id.article_frame, pane).commitNowAllowingStateLoss();
        }
    }

    /**
     * Loads the item in the article pane; false when there is none.
     */
    public boolean showArticle(RelatedItems item) {
        WebViewFragment pane = getArticlePane();
        if (pane != null) {
            pane.setItem(item);
            pane.loadUrl();
        }
        return pane != null;
    }

    private WebViewFragment getArticlePane() {
        return (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.article_frame);
    }

    public void openDrawerInPopularTab() {
        mDrawerView.showPopularTab();
        mDrawerLayout.openDrawer(GravityCompat.START);
    }
}
