/*
 * Base class for fragments that show a scrolling list of news clusters. It sets up the list, an
 * empty-state panel, a loading animation and an "all done" footer, and it uses Glide's
 * ListPreloader to preload images as the user scrolls. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reacts to topic, source, list-mode, font, read-state,
 * grow-item and language events by refetching, filtering in place or redrawing. Subclasses supply
 * fetchData and the empty-state text, and getApiUrl builds the request URL from the selected
 * topic. onAttach must set the activity before onCreate reads the topic from it, and initViews
 * must run before any method that touches the views.
 */
package com.elnovik.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.flurry.android.FlurryAgent;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.extras.DataManager;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.grow.GrowItem;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.Photo;
import com.elnovik.model.Topic;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.IAPHelper;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.LogUtils;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;
import com.elnovik.viewadapters.NewsListAdapter;
import com.elnovik.viewadapters.NewsListAdapterWithNativeAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BasicFragment extends Fragment implements ListPreloader.PreloadModelProvider<Photo>,
        AbsListView.OnScrollListener {

    /**
     * Set in onAttach, which rejects any host that is not a MainActivity. onCreate and initViews
     * use it to read the selected topic, and the empty-state link uses it to open the drawer.
     */
    protected MainActivity activity;
    protected ListView mListView;
    /**
     * Created in initViews and fed every scroll callback, so it is null until initViews runs.
     */
    private ListPreloader<Photo> mPreLoader;
    protected ViewGroup mEmpty;
    protected TextView mEmptyText;
    protected TextView mEmptyAction;
    /**
     * Holds the cluster data. When the native-ad wrapper exists, the list sees the wrapper
     * instead, so list positions must be converted before indexing this adapter.
     */
    protected NewsListAdapter mAdapter;
    protected ImageLoader imgLoader;
    protected String mSelectedTopic;

    /**
     * Non-null only when a DFP native unit ID is configured. In that case it is the adapter
     * attached to the list and wraps mAdapter.
     */
    protected NewsListAdapterWithNativeAds includingNativeAds;

    protected String TAG = "BasicFragment";
    /**
     * Passed to the URL builders, the cluster cache and the native-ad adapter. It is never
     * assigned here, so it stays 0 unless a subclass sets it.
     */
    protected int mPerspective;

    /**
     * Read from the "list_mode" preference in onCreate and refreshed from UIUtils on list-mode
     * events and in resizeFont.
     */
    int mListMode;
    protected SwipeRefreshLayout mSwipeToRefresh;

    private ImageView mProgressAnim;
    private RelativeLayout mParent;
    /**
     * Optional extra listener. Only onScroll is forwarded to it, not scroll-state changes.
     */
    AbsListView.OnScrollListener mLazyScrollListener;

    /**
     * Footer inflated in initViews. refresh hides its all_done child and showAllDoneView shows it.
     */
    private View allDoneView;
    private IAPHelper iapHelper;


    /**
     * Each action is tested by its own if, but an intent has one action, so at most one branch
     * runs per event.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("event_topics_changed")) {
                boolean blocked = intent.getBooleanExtra("topic_block", false);
                boolean fromDrawer = intent.getBooleanExtra("event_from_drawer", false);
                // A topic change refetches when the user is on My News and the change is not a
                // block, or when it came from the drawer. Otherwise a block only filters the
                // loaded items, showing the empty panel if none remain. For example, blocking a
                // topic while viewing a single-topic tab filters the list without a network call.
                if ((mSelectedTopic.equals(getString(R.string.topicMyNews)) && !blocked) || fromDrawer) {
                    refresh(true);
                } else {
                    if (mAdapter != null && blocked) {
                        mAdapter.filterBlockedTopics();
                        if (mAdapter.getData().size() == 0) {
                            showEmptyText();
                        }
                    }
                }
            }
            if (intent.getAction().equals("event_sources_changed")) {
                boolean blocked = intent.getBooleanExtra("blocked_source", false);
                // The adapter is told about the source change before the refetch-or-filter
                // decision. An unblock refetches, and a block filters what is already loaded.
                if (mAdapter != null) {
                    mAdapter.onSourceStatusChanged();
                }
                if (!blocked) {
                    refresh(true);
                } else {
                    if (mAdapter != null) {
                        mAdapter.filterBlockedSources();
                        if (mAdapter.getData().size() == 0) {
                            showEmptyText();
                        }
                    }
                }
            }
            if (intent.getAction().equals("event_list_mode")) {
                // The mode is re-read before onListModeChanged, and both adapters switch layout,
                // so dividers and row views agree.
                mListMode = UIUtils.getListMode(context);
                onListModeChanged();
                if (includingNativeAds != null) {
                    includingNativeAds.changeListMode();
                }
                if (mAdapter != null) {
                    mAdapter.changeListMode();
                    if (mAdapter.getData().size() == 0) {
                        showEmptyText();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            if (intent.getAction().equals("event_font")) {
                resizeFont();
            }
            if (intent.getAction().equals("EVENT_READ_ITEM_CHANGED")) {
                LogUtils.LOGI(TAG, "New event : read state changed");
                // Reloads the read-later IDs and the per-cluster read map from the database, then
                // pushes both to the adapter so row read states update without a refetch.
                List<Long> readIds = ItemMetaDataDbAdapter.getInstance(getActivity()).getReadLaterItemsIds();
                HashMap<Long, boolean[]> readClustersMap = ItemMetaDataDbAdapter.getInstance(getActivity()).getReadClusterMap();
                if (mAdapter != null) {
                    mAdapter.updateReadItems(readIds, readClustersMap);
                }
            }
            if (intent.getAction().equals("event_remove_gi")) {
                LogUtils.LOGI(TAG, "New event : remove grow item");
                // Falls back to GrowItem.G_PLUS when the intent carries no type.
                int type = intent.getIntExtra("grow_item_type", GrowItem.G_PLUS);
                if (mAdapter != null) {
                    mAdapter.removeGrowItem(type);
                }
            }
            if (intent.getAction().equals("event_language_changed")) {
                LogUtils.LOGI(TAG, "New event : lang changed");
                // Clears this perspective's cached clusters so the refresh does not redisplay
                // items in the old language.
                DataManager.getInstance().getClusters(mPerspective).clear();
                refresh(true);
            }
        }
    };

    /**
     * Protected so subclasses can extend it. It repeats the divider rule used in initViews and
     * reads the mode from UIUtils rather than from mListMode.
     */
    protected void onListModeChanged() {
        // list mode 1 is the collapsed list, which gets thin dividers
        if (UIUtils.getListMode(getActivity()) == 1) {
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray_1)));
            mListView.setDividerHeight(1);
        } else {
            mListView.setDivider(null);
        }
    }

    /**
     * The base size is text_size_big converted from pixels to sp, plus the user's increment. For
     * example, 18sp with an increment of 2 gives 20sp. Collapsed mode uses its own increment
     * preference. Only the empty-panel texts are sized here, and the adapter resizes its own rows.
     */
    public void resizeFont() {
        int fontIncrement = SharedPreference.readInteger("font_size", 0);
        mListMode = UIUtils.getListMode(getActivity());
        if (mListMode == 1) {
            fontIncrement = SharedPreference.readInteger("font_size_collapsed", 0);
        }
        float defSize = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_big);
        float sp = CommonUtilities.pixelsToSp(getActivity(), defSize);
        sp += fontIncrement;
        mEmptyAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        mEmptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);

        if (mAdapter != null) {
            mAdapter.updateFontSize();
        }
    }

    /**
     * The base version ignores forceRefresh; it hides the footer and redraws. mAdapter is assigned
     * in initViews only after allDoneView, so the null check also ensures the footer exists.
     */
    public void refresh(boolean forceRefresh) {
        if (mAdapter != null) {
            allDoneView.findViewById(R.id.all_done).setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
    }

    public abstract void fetchData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter must list every action the receiver handles, otherwise that event never
        // arrives.
        IntentFilter filter = new IntentFilter("event_topics_changed");
        filter.addAction("event_font");
        filter.addAction("EVENT_READ_ITEM_CHANGED");
        filter.addAction("event_list_mode");
        filter.addAction("event_sources_changed");
        filter.addAction("event_remove_gi");
        filter.addAction("event_language_changed");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);

        // Defaults to 0 when the preference is unset. The image loader is built with this mode.
        mListMode = SharedPreference.readInteger("list_mode", 0);
        imgLoader = new ImageLoader(getActivity(), mListMode);

        // Works only because onAttach has already stored the activity.
        mSelectedTopic = activity.getSelctedTopic();

        iapHelper = new IAPHelper(getActivity());
    }

    public void showProgress(boolean toShow) {
        // The animation background is set again on every call, so the cast below always gets the
        // frame animation.
        mProgressAnim.setBackgroundResource(R.drawable.progress_bar_animation);
        AnimationDrawable frameAnimation = (AnimationDrawable) mProgressAnim.getBackground();
        if (toShow) {
            mListView.setVisibility(View.GONE);
            hideEmptyText();
            mParent.setBackgroundColor(getResources().getColor(R.color.loading_background));
            mProgressAnim.setVisibility(View.VISIBLE);
            frameAnimation.start();
        } else {
            mParent.setBackgroundColor(getResources().getColor(R.color.default_bg));
            frameAnimation.stop();
            mProgressAnim.setVisibility(View.GONE);
            // On hide, the list reappears only if the empty panel is not showing, so an empty
            // result shown during loading is kept.
            if (mEmpty.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (includingNativeAds != null) {
            includingNativeAds.onResume();
        }
        if (mAdapter != null) {
            // Grow items are rebuilt on every resume and the list is redrawn so they appear. The
            // native-ad wrapper is resumed first.
            mAdapter.initGrowItems();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Must be called by subclasses with their inflated root view. It assigns every view field the
     * other methods rely on.
     */
    public void initViews(View v) {
        mListView = (ListView) v.findViewById(R.id.listView);
        allDoneView = LayoutInflater.from(getActivity()).inflate(R.layout.all_done_view, null, false);
        allDoneView.findViewById(R.id.all_done).setVisibility(View.GONE);
        // The footer is added before an adapter is set, which ListView requires on older Android
        // versions.
        mListView.addFooterView(allDoneView);
        if (UIUtils.getListMode(getActivity()) == 1) {
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.gray_1)));
            mListView.setDividerHeight(1);
        } else {
            mListView.setDivider(null);
        }

        mEmpty = (ViewGroup) v.findViewById(R.id.empty_view);
        mEmptyText = (TextView) v.findViewById(R.id.txtEmptyNewsList);
        mEmptyAction = (TextView) v.findViewById(R.id.empty_action);
        mEmptyAction.setPaintFlags(mEmptyAction.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mEmptyAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openDrawerInPopularTab();
            }
        });
        mProgressAnim = (ImageView) v.findViewById(R.id.progress);
        mParent = (RelativeLayout) v.findViewById(R.id.parent);

        mSwipeToRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_view);

        mSelectedTopic = activity.getSelctedTopic();
        // The same size provider is shared by the adapter and the preloader, so preloads use the
        // sizes measured from real rows.
        ViewPreloadSizeProvider<Photo> preloadSizeProvider = new ViewPreloadSizeProvider<Photo>();
        mAdapter = new NewsListAdapter(getActivity(), preloadSizeProvider);
        if (ElnoVikApplication.getDFPNativeUnitID() != null) {
            includingNativeAds = new NewsListAdapterWithNativeAds(getActivity(), mAdapter, mPerspective);
            mListView.setAdapter(includingNativeAds);
        } else {
            mListView.setAdapter(mAdapter);
        }

        // Preloads up to three items ahead of the visible rows, with this fragment supplying both
        // the models and the requests.
        mPreLoader = new ListPreloader<Photo>(this, preloadSizeProvider, 3);
        // The fragment itself receives scroll events and forwards them to the preloader and the
        // optional lazy listener.
        mListView.setOnScrollListener(this);
    }

    public void hideEmptyText() {
        mEmpty.setVisibility(View.GONE);
    }

    public void showEmptyText() {
        // Hides the list so that only the empty panel shows. A sad-face icon is drawn above the
        // text with 16dp padding.
        mListView.setVisibility(View.GONE);
        mEmpty.setVisibility(View.VISIBLE);
        mEmptyText.setText(getEmpyText());
        mEmptyText.setVisibility(View.VISIBLE);
        mEmptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_sad_face), null, null);
        mEmptyText.setCompoundDrawablePadding(CommonUtilities.dpToPixels(getActivity(), 16));


    }

    public abstract String getEmpyText();

    /**
     * Picks the URL by comparing the selected topic with the localized names for All News, My News
     * and Notifications, with any other value treated as a single topic name. A mismatch in the
     * localized strings therefore falls through to the topic URL.
     */
    public String getApiUrl(int from, int recordsToFetch, int perspective, boolean isFragmentVisible) {

        String apiUrl = "";
        LocaleManager localeManager = LocaleManager.getInstance();
        if (mSelectedTopic.equals(getResources().getString(R.string.topicAllNews))) {
            apiUrl = localeManager.getAllNewsURL(from,
                    recordsToFetch, perspective);
        } else if (mSelectedTopic.equals(getResources().getString(
                R.string.topicMyNews))) {
            List<Topic> mTopicList = Collections.emptyList();
            TopicDBAdapter mTopicDBAdapter = TopicDBAdapter.getInstance(getActivity());
            List<Integer> listTopicTypes = new ArrayList<Integer>();
            // My News uses the stored topics of types 0 and 3. The analytics event is logged only
            // when the fragment is visible and the topic qualifies.
            listTopicTypes.add(0);
            listTopicTypes.add(3);
            mTopicList = mTopicDBAdapter.getTopicsByTypeIn(listTopicTypes);

            if (CommonUtilities.isValidFlurryTopic(mSelectedTopic, getActivity()) && isFragmentVisible) {
                Map<String, String> params = Collections.singletonMap("number of favorite topics", Integer.toString(mTopicList.size()));
                FlurryAgent.logEvent("User selected tab " + mSelectedTopic, params);
            }
            apiUrl = localeManager.getMyTopicsURL(from, recordsToFetch, perspective,
                    mTopicList);
        } else if (mSelectedTopic.equals(getResources().getString(R.string.notifications))) {
            apiUrl = localeManager.getNotificationsURL(from,
                    recordsToFetch);
            // 0 means the launching intent carried no summary ID. For example, an ID of 42 appends
            // "?summaryID=42" to the notifications URL.
            long summaryID = getActivity().getIntent().getLongExtra("summaryID", 0);
            if (summaryID != 0) {
                apiUrl += "?summaryID=" + summaryID;
            }

        } else {
            apiUrl = localeManager.getTopicURL(from, recordsToFetch,
                    mSelectedTopic, perspective);
        }
        LogUtils.LOGI("Api URL :", apiUrl);
        return apiUrl;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows with a clearer message, so any host activity other than MainActivity fails at
        // attach time.
        try {
            this.activity = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " This fragment activity must be TabsFragmentActivity ");
        }
    }

    public boolean isMyNewsTopic() {
        return mSelectedTopic.equalsIgnoreCase(getString(R.string.topicMyNews));
    }

    /**
     * The load-more flag is passed through to the adapter. The empty panel is hidden even when the
     * data list is empty.
     */
    public void showClusterData(List<Clusters> data, boolean isFromLoadMore) {
        mAdapter.addData(data, isFromLoadMore);
        hideEmptyText();
    }

    /**
     * Maps the selected topic, ignoring case, to an analytics view label. Any unrecognised topic
     * is reported as one of the user's topics together with its name.
     */
    protected void setupFlurryEvent(int count) {
        HashMap<String, String> params = new HashMap<>();
        params.put("Number of items in view", Integer.toString(count));
        if (mSelectedTopic.equalsIgnoreCase(getResources().getString(R.string.topicAllNews))) {
            params.put("View", "All News");
            FlurryAgent.logEvent("User changed view", params);
        } else if (mSelectedTopic.equalsIgnoreCase(getResources().getString(R.string.topicMyNews))) {
            params.put("View", "My News");
            FlurryAgent.logEvent("User changed view", params);
        } else if (mSelectedTopic.equalsIgnoreCase(getResources().getString(R.string.topicReadLater))) {
            params.put("View", "Saved items");
            FlurryAgent.logEvent("User changed view", params);
        } else if (mSelectedTopic.equalsIgnoreCase(getResources().getString(R.string.notifications))) {
            params.put("View", "Notifications");
            FlurryAgent.logEvent("User changed view", params);
        } else {
            params.put("View", "One of My Topics");
            params.put("Topic", mSelectedTopic);
            FlurryAgent.logEvent("User changed view", params);
        }
    }

    public void showAllDoneView() {
        allDoneView.findViewById(R.id.all_done).setVisibility(View.VISIBLE);
    }

    /**
     * Returns at most one photo per position. With the ad wrapper, list positions are first mapped
     * to adapter positions. The last adapter position is skipped: with 10 items, positions 0 to 8
     * can preload and position 9 returns an empty list.
     */
    @Override
    public List<Photo> getPreloadItems(int position) {


        List<Photo> ans;
        if (mAdapter == null || mAdapter.getData().size() == 0) {
            ans = new ArrayList<Photo>();

        } else {
            if (includingNativeAds != null) {
                position = includingNativeAds.getRealPosition(position);
            }

            if (position >= mAdapter.getCount() - 1) {
                ans = new ArrayList<Photo>();

            } else {
                LogUtils.LOGI(TAG, "Pre loading image at " + position);
                ans = new ArrayList<Photo>();
                // view types 2 and 3 carry no photo to preload
                if (mAdapter.getItemViewType(position) != 2
                        && mAdapter.getItemViewType(position) != 3) {
                    ans.add(mAdapter.getItemByPosition(position).getPhoto());
                }
            }
        }
        return ans;
    }

    @Override
    public GenericRequestBuilder getPreloadRequestBuilder(Photo item) {
        LogUtils.LOGI(TAG, "Pre-load request of " + item.getUrl());
        return imgLoader.loadImage(item);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the preloader receives scroll-state changes.
        mPreLoader.onScrollStateChanged(view, scrollState);


    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The preloader is updated first, then the optional lazy listener, if one is set.
        mPreLoader.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (mLazyScrollListener != null) {
            mLazyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

    }
}
