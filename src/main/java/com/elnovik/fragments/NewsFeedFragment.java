/*
 * Pages the selected topic's clusters from the server five at a time into the perspective's shared
 * list from DataManager. fetch builds the page url from the count already received and runs a
 * GetClustersTask; onReceived adds the page, updates the paging state and passes the first
 * cluster's item to MainActivity. A first-page load, from creation or a swipe, resets paging and
 * raises a load counter so that answers from older loads are dropped. A scroll near the list's end
 * starts the next page.
 */
package com.elnovik.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.elnovik.R;
import com.elnovik.extras.DataManager;
import com.elnovik.model.Clusters;
import com.elnovik.tasks.GetClustersTask;
import com.elnovik.utilities.LogUtils;

import java.util.List;

/**
 * The feed of the selected topic, a page at a time: more loads near the list's end, a swipe
 * reloads it.
 */
public class NewsFeedFragment extends BasicFragment implements GetClustersTask.OnReceivedClusteres {

    private static final int RECORDS_PER_PAGE = 5;

    // Clusters the server has sent for this feed, counted before filtering: the next page's start.
    private int mFetched;
    /**
     * True while a request is out; it keeps the scroll listener from starting a second one.
     */
    private boolean mLoading;
    /**
     * Set once the received count reaches the server's total.
     */
    private boolean mAllDone;
    // Counts first-page loads: an answer to a load that a newer one has replaced is dropped.
    private int mFirstPageLoads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_feed, container, false);
        initViews(v);
        // The feed shows its perspective's kept clusters, from none at first.
        List<Clusters> clusters = DataManager.getInstance().getClusters(mPerspective);
        // The kept list is emptied and handed to the adapter, so the adapter and DataManager share
        // one list.
        clusters.clear();
        mAdapter.setData(clusters);
        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        mLazyScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 10 rows and rows 4 to 8 visible, 4 + 5 >= 9, so the next page
                // loads. mFetched > 0 waits for a first page before paging.
                if (!mLoading && !mAllDone && mFetched > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    fetch(true);
                }
            }
        };
        resizeFont();
        fetchData();
        return v;
    }

    @Override
    public void fetchData() {
        fetch(false);
    }

    private void fetch(boolean isLoadMore) {
        mLoading = true;
        if (!isLoadMore) {
            mFetched = 0;
            mAllDone = false;
            // Raising the counter makes every earlier task's callbacks stale, load-more ones
            // included.
            mFirstPageLoads++;
            showProgress(true);
        }
        String url = getApiUrl(mFetched, RECORDS_PER_PAGE, mPerspective, isVisible());
        // Each task captures the counter value it started under.
        final int load = mFirstPageLoads;
        new GetClustersTask(getActivity(), isLoadMore, new GetClustersTask.OnReceivedClusteres() {
            @Override
            public int onReceived(List<Clusters> clusters, String selectedTopic, int maxResults, boolean isLoadMore,
                                  int totalFetchedFiltered, int totalFetched, String lang) {
                // A stale answer returns 0 and leaves the paging state alone.
                return load != mFirstPageLoads ? 0 : NewsFeedFragment.this.onReceived(clusters, selectedTopic,
                        maxResults, isLoadMore, totalFetchedFiltered, totalFetched, lang);
            }

            @Override
            public void onError() {
                if (load == mFirstPageLoads) {
                    NewsFeedFragment.this.onError();
                }
            }
        }, mPerspective).execute(url, mSelectedTopic);
    }

    @Override
    public void refresh(boolean forceRefresh) {
        super.refresh(forceRefresh);
        if (forceRefresh) {
            fetchData();
        }
    }

    @Override
    public int onReceived(List<Clusters> mClusterList, String selectedTopic, int maxResults, boolean isLoadMore,
                          int totalFetchedFiltered, int totalFetched, String lang) {
        if (!isAdded()) {
            // After the fragment is detached, the page is ignored and 0 is returned.
            return 0;
        }
        LogUtils.LOGI(TAG, "Received " + totalFetchedFiltered + " of " + totalFetched + ", " + maxResults + " in all");
        if (!isLoadMore) {
            setupFlurryEvent(totalFetchedFiltered);
        }
        mFetched += totalFetched;
        // mFetched counts clusters before filtering, so filtered ones still move the offset. With
        // maxResults 12, pages of 5, 5 and 2 give 12 and end the feed.
        mAllDone = mFetched >= maxResults;
        mLoading = false;
        showClusterData(mClusterList, isLoadMore);
        if (!mAdapter.getData().isEmpty()) {
            // MainActivity adds the article pane only when there is none yet, so later pages leave
            // it as it is.
            activity.showFirstArticle(mAdapter.getData().get(0).getShowedItem());
        }
        onLoaded();
        if (mAllDone && !mAdapter.getData().isEmpty()) {
            showAllDoneView();
        }
        return totalFetchedFiltered;
    }

    @Override
    public void onError() {
        if (isAdded()) {
            mLoading = false;
            onLoaded();
        }
    }

    private void onLoaded() {
        // Runs after both success and error, stopping the spinner and the swipe refresh and
        // showing the empty text when nothing is listed.
        showProgress(false);
        mSwipeToRefresh.setRefreshing(false);
        if (mAdapter.getData().isEmpty()) {
            showEmptyText();
        }
    }

    @Override
    public String getEmpyText() {
        return getString(R.string.empty_feed);
    }
}
