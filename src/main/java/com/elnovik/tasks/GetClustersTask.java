/*
 * Fetches a page of news clusters off the main thread, adjusts and filters them, caches them per
 * topic and reports them to a listener on the main thread. doInBackground downloads the JSON and
 * parses it with Gson. getUpdatedClusterList then sets topic names and read state and drops
 * blocked clusters, and filterBlockedSources strips items from blocked sources. Comments are then
 * fetched for each remaining cluster's shown item, and the list is stored. An empty download or
 * any exception posts onError and cancels the task. Otherwise onPostExecute reports the list with
 * counts before and after filtering, unless the locale's language has changed since construction.
 */
package com.elnovik.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.elnovik.connection.HTTPSConnection;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.SourceDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.LatestNewsResultModel;
import com.elnovik.model.RelatedItems;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class GetClustersTask extends AsyncTask<String, Void, List<Clusters>> {
    private Context mContext;
    private OnReceivedClusteres listener;
    private String mSelectedTopic;
    private int maxResults;
    private String lang;
    private Handler mHandler;
    private boolean isLoadMore;
    private int perspective;

    public GetClustersTask(Context context, boolean bIsLoadMore, OnReceivedClusteres listener, int perspective) {
        mContext = context;
        this.perspective=perspective;
        this.isLoadMore = bIsLoadMore;
        this.listener = listener;
        // Captured at construction so that onPostExecute can drop results if the language changed
        // while the task ran.
        lang = LocaleManager.getInstance().getCurrentLocale().getLang();
        mClusterList = new ArrayList<Clusters>();
        // Bound to the main looper, so listener callbacks posted from the worker thread run on the
        // UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Created empty in the constructor, so an early failure returns an empty list rather than
     * null.
     */
    List<Clusters> mClusterList;

    @Override
    protected List<Clusters> doInBackground(String... params) {
        // Expects the service URL in params[0] and the topic in params[1]; fewer than two params
        // throws outside the try block.
        String webService = params[0];
        mSelectedTopic = params[1];
        HTTPSConnection con = new HTTPSConnection(mContext);
        String response = con.getDataFromServer(webService);
        if (TextUtils.isEmpty(response)) {
            postErrorAndCancel();
        } else {
            try {
                LogUtils.LOGI("TASK", "Good to go!");
                // Any parse or filtering exception is caught below and, as an empty response,
                // reaches the listener only through onError; nothing is stored.
                LatestNewsResultModel mResultModel = new Gson().fromJson(response, LatestNewsResultModel.class);
                maxResults = mResultModel.maxResults;
                if (!mResultModel.getClusters().isEmpty()) {
                    // The parsed list is replaced by only the clusters that passed the
                    // blocked-topic check.
                    mClusterList = getUpdatedClusterList(mResultModel.getClusters());

                    filterBlockedSources(mClusterList);

                    CommentsManager mgr = CommentsManager.getInstance(mContext);
                    // One id per surviving cluster, taken from its shown item, so comments are
                    // fetched in a single call after all filtering.
                    long[] ids = new long[mClusterList.size()];
                    for (int i = 0; i < mClusterList.size(); i++) {
                        ids[i] = mClusterList.get(i).getShowedItem().getItemID();
                    }
                    mgr.fetchLatestComments(ids);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postErrorAndCancel();
                return mClusterList;
            }
            ClusterDBAdapter clusterDbAdapter = ClusterDBAdapter.getInstance(mContext);
            // Storing is skipped when nothing survives, so a fully blocked page leaves the cache
            // as it was.
            if (mClusterList.size() > 0) {
                clusterDbAdapter.storeClusters(mClusterList, mSelectedTopic);
            }
        }
        return mClusterList;
    }

    private void postErrorAndCancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener
        // hears of the failure only through onError.
        cancel(true);
    }

    private void filterBlockedSources(List<Clusters> clusters) {
        // Copied into a HashSet so each item's source lookup is constant time.
        Set<String> blockedSources = new HashSet<String>(SourceDBAdapter.getInstance(mContext).getAllSourcesNames());

        // An explicit iterator is used so clusters can be removed while looping without a
        // ConcurrentModificationException.
        for( Iterator<Clusters> itClusters = clusters.iterator(); itClusters.hasNext(); ){

            Clusters clusterToBeShown = itClusters.next();

            clusterToBeShown.filterBlockedSources(blockedSources);

            // A cluster whose items all came from blocked sources is dropped entirely.
            if( clusterToBeShown.getRelatedItems().size() == 0 )
                itClusters.remove();

        }

    }

    @Override
    protected void onPostExecute(List<Clusters> result) {
        super.onPostExecute(result);

        final int totalFetchedFiltered;
        if(mClusterList==null){
            totalFetchedFiltered = 0;
        }else {
            totalFetchedFiltered = mClusterList.size();
        }

        // The listener is told nothing when the task was cancelled or the language has changed, so
        // stale results are discarded silently and onError is not called.
        if (listener != null && !isCancelled() && lang.equals(LocaleManager.getInstance().getCurrentLocale().getLang())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: 20 clusters fetched, 3 dropped for blocked topics and 2 emptied by
                    // source filtering give totalFetched 20 and totalFetchedFiltered 15.
                    listener.onReceived(mClusterList, mSelectedTopic, maxResults, isLoadMore, totalFetchedFiltered, totalFetched, lang);
                }
            });
        }
    }

    @Override
    protected void onCancelled() {
        LogUtils.LOGD("TASK", "CANCELED");
        super.onCancelled();
    }

    public static interface OnReceivedClusteres {
        public int onReceived(List<Clusters> mClusterList, String selectedTopic, int maxResults, boolean isLoadMore, final int totalFetchedFiltered, final int totalFetched, String lang);

        public void onError();
    }

    /**
     * Set only in getUpdatedClusterList, so it stays 0 when the server returned no clusters.
     */
    int totalFetched;


    private List<Clusters> getUpdatedClusterList(List<Clusters> mClusterList) {
        // The parameter shadows the field; the count is the raw server size before any filtering.
        totalFetched=mClusterList == null? 0 : mClusterList.size();

        HashMap<Long, boolean[]> readCluster = ItemMetaDataDbAdapter.getInstance(mContext)
                .getReadClusterMap();
        List<Long> readLaterItems = ItemMetaDataDbAdapter.getInstance(mContext)
                .getReadLaterItemsIds();
        List<Clusters.FileUnder> mFileUnderList;
        List<String> mTopicNames = TopicDBAdapter.getInstance(mContext).getBlockedTopicName();
        List<Clusters> mTempClusterList = new ArrayList<Clusters>();

        // Null only for an empty list, in which case the loop never runs and the null is never
        // passed on.
        Set<String> blockedTopics = mClusterList.isEmpty() ? null : new HashSet<String>(mTopicNames);

        for (int i = 0; i < mClusterList.size(); i++) {
            Clusters singleCluster = mClusterList.get(i);
            mFileUnderList = singleCluster.getFiledUnder();
            if (null != mFileUnderList && !mFileUnderList.isEmpty()) {
                // The topic name is get_1 of the last filed-under entry.
                singleCluster.setTopicName(mFileUnderList.get(mFileUnderList.size() - 1).get_1());
            }
            boolean isReadCluster = readCluster.containsKey(singleCluster
                    .getClusterID());
            if (isReadCluster) {
                // Index 0 of the stored flags is the read state and index 1 the read-later state.
                singleCluster.setClusterRead(readCluster.get(singleCluster
                        .getClusterID())[0]);
                singleCluster.setReadLater(readCluster.get(singleCluster
                        .getClusterID())[1]);
            } else {
                singleCluster.setClusterRead(false);
                singleCluster.setReadLater(false);
            }

            singleCluster.setSelectedTopicName(mSelectedTopic);

            if (!ClusterDBAdapter.isClusterBlocked(singleCluster, blockedTopics)) {
                // Sets the article image of the first item
                singleCluster.getRelatedItems().get(0).updatePhoto();
                mTempClusterList.add(singleCluster);
            }

            // This runs for blocked clusters too, although they are no longer in the returned
            // list.
            for (RelatedItems item : singleCluster.getRelatedItems()) {
                // Any read-later item marks its whole cluster read-later, overriding a false taken
                // from the metadata map.
                if (readLaterItems.contains(item.getItemID())) {
                    item.setReadLater(true);
                    singleCluster.setReadLater(true);
                }
            }
        }

        return mTempClusterList;


    }
}
