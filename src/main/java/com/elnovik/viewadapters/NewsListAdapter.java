/*
 * Feeds a ListView with news clusters, each drawn from its shown item, mixed with grow items
 * inserted at their own feed positions. Callers change mData through setData, addData,
 * updateReadItems or the blocked-topic and blocked-source filters, and each of these ends in the
 * overridden notifyDataSetChanged, which rebuilds mRows. Every position-based method reads mRows,
 * not mData. The list mode read from preferences picks the row layout, image size and font
 * increment, and changeListMode must be called again when that preference changes.
 * onSourceStatusChanged must run before filterBlockedSources for the current source set to be
 * used.
 */
package com.elnovik.viewadapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.SourceDBAdapter;
import com.elnovik.database.TopicDBAdapter;
import com.elnovik.grow.GrowItem;
import com.elnovik.grow.GrowManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.LatestComment;
import com.elnovik.model.Photo;
import com.elnovik.model.RelatedItems;
import com.elnovik.social.CommentsManager;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.ImageLoader;
import com.elnovik.utilities.SharedPreference;
import com.elnovik.utilities.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One row per cluster, showing its shown item, with the grow items at their feed positions.
 * View types: 0 a full row, 1 a collapsed row, 1 + a grow item's type for the grow items (2 rate
 * us, 3 +1), which carry no photo.
 */
public class NewsListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Shared with the Glide preloader, which learns the photo size from the view handed to it
     * while binding a row.
     */
    private ViewPreloadSizeProvider<Photo> mPreloadSizeProvider;
    private ImageLoader mImageLoader;
    /**
     * 0 for full rows, 1 for collapsed ones; it is also the view type of every cluster row.
     */
    private int mListMode;
    /**
     * Added in sp to the base title size and read separately for each list mode.
     */
    private int mFontIncrement;
    private List<Clusters> mData = new ArrayList<Clusters>();
    private List<GrowItem> mGrowItems = new ArrayList<GrowItem>();
    /**
     * Empty until onSourceStatusChanged first runs.
     */
    private Set<String> mBlockedSources = new HashSet<String>();
    // The clusters with the grow items placed in them; rebuilt on every notifyDataSetChanged.
    private List<Object> mRows = new ArrayList<Object>();

    public NewsListAdapter(Context context, ViewPreloadSizeProvider<Photo> preloadSizeProvider) {
        mContext = context;
        mPreloadSizeProvider = preloadSizeProvider;
        // Loads the mode, image loader and font size; updateFontSize ends in notifyDataSetChanged,
        // which builds the first mRows.
        changeListMode();
    }

    public List<Clusters> getData() {
        // This is the live list, so changes a caller makes show only after a notifyDataSetChanged.
        return mData;
    }

    public void setData(List<Clusters> data) {
        // The given list is kept, not copied, so later addData and filter calls change the
        // caller's list too.
        mData = data;
        notifyDataSetChanged();
    }

    public void addData(List<Clusters> data, boolean isFromLoadMore) {
        // A fresh load replaces the clusters, while a load-more appends and keeps the existing
        // positions.
        if (!isFromLoadMore) {
            mData.clear();
        }
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void filterBlockedTopics() {
        // Topic names are copied into a set so each cluster check is a hash lookup.
        Set<String> blockedTopics = new HashSet<String>(TopicDBAdapter.getInstance(mContext).getBlockedTopicName());
        // Iterator removal filters in place without a ConcurrentModificationException.
        for (Iterator<Clusters> it = mData.iterator(); it.hasNext(); ) {
            if (ClusterDBAdapter.isClusterBlocked(it.next(), blockedTopics)) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void onSourceStatusChanged() {
        // Only caches the names from getAllSourcesNames; nothing is refiltered or redrawn until
        // filterBlockedSources runs.
        mBlockedSources = new HashSet<String>(SourceDBAdapter.getInstance(mContext).getAllSourcesNames());
    }

    /**
     * Drops the items of the sources blocked when onSourceStatusChanged last ran, and the clusters
     * left with none.
     */
    public void filterBlockedSources() {
        for (Iterator<Clusters> it = mData.iterator(); it.hasNext(); ) {
            Clusters cluster = it.next();
            cluster.filterBlockedSources(mBlockedSources);
            if (cluster.getRelatedItems().isEmpty()) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void changeListMode() {
        // The mode is read before the loader is built, since the loader fixes its image size at
        // construction.
        mListMode = UIUtils.getListMode(mContext);
        mImageLoader = new ImageLoader(mContext, mListMode);
        // The font key depends on the new mode, so this must come after mListMode is set.
        updateFontSize();
    }

    public void updateReadItems(List<Long> readLaterIds, HashMap<Long, boolean[]> readClustersMap) {
        for (Clusters cluster : mData) {
            // The first entry of each array is the read flag; a cluster missing from the map
            // counts as unread.
            boolean[] state = readClustersMap.get(cluster.getClusterID());
            cluster.setClusterRead(state != null && state[0]);
            for (RelatedItems item : cluster.getRelatedItems()) {
                // List.contains is a linear scan, so the cost grows with items times ids.
                item.setReadLater(readLaterIds.contains(item.getItemID()));
            }
        }
        notifyDataSetChanged();
    }

    public void removeGrowItem(int type) {
        // Removes every grow item of this type, not only the first.
        for (Iterator<GrowItem> it = mGrowItems.iterator(); it.hasNext(); ) {
            if (it.next().getType() == type) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the list mode's font increment (collapsed rows keep their own).
     */
    public void updateFontSize() {
        // Example: in mode 1 with font_size_collapsed at 2, titles get the base size plus 2 sp; a
        // missing key adds 0.
        mFontIncrement = SharedPreference.readInteger(mListMode == 1 ? "font_size_collapsed" : "font_size", 0);
        notifyDataSetChanged();
    }

    public void initGrowItems() {
        // Takes effect at the next notifyDataSetChanged, which places the items into mRows.
        mGrowItems = GrowManager.getGrowItems();
    }

    public RelatedItems getItemByPosition(int position) {
        // Throws ClassCastException at a grow item's position, so callers must pass a cluster row.
        return ((Clusters) mRows.get(position)).getShowedItem();
    }

    @Override
    public void notifyDataSetChanged() {
        // The clusters are copied in order, then each grow item is inserted at its feed position.
        mRows = new ArrayList<Object>(mData);
        for (GrowItem item : mGrowItems) {
            // A position past the end is skipped, and one equal to the size appends. Example: with
            // 3 clusters, a grow item at 5 is left out and one at 3 goes last. Earlier inserts
            // shift later positions, so the order of mGrowItems matters.
            if (item.getFeedPosition() <= mRows.size()) {
                mRows.add(item.getFeedPosition(), item);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a row across data changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType must stay below this count, so a grow type above 2 would be out of
        // range.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = mRows.get(position);
        // Grow types are offset by one so they never collide with list modes 0 and 1.
        return row instanceof GrowItem ? 1 + ((GrowItem) row).getType() : mListMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = mRows.get(position);
        if (row instanceof GrowItem) {
            // The grow item builds or reuses its own view.
            return ((GrowItem) row).getView(parent, convertView, mContext);
        }
        final Clusters cluster = (Clusters) row;
        final RelatedItems item = cluster.getShowedItem();
        // convertView arrives with the same view type as this row, so it already has this mode's
        // layout.
        View v = convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(mListMode == 1 ? R.layout.row_news_collapsed : R.layout.row_news, parent, false);
        Resources res = mContext.getResources();

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(item.getTitle());
        // The base dimension is converted from pixels to sp and the increment is added. Example: a
        // base of 18 sp with increment 2 gives 20 sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                CommonUtilities.pixelsToSp(mContext, res.getDimensionPixelSize(R.dimen.text_size_big)) + mFontIncrement);
        // Titles of read clusters are greyed.
        title.setTextColor(res.getColor(cluster.isClusterRead() ? R.color.gray_1 : android.R.color.black));
        ((TextView) v.findViewById(R.id.metadata)).setText(CommonUtilities.getMetadataText(mContext, false, item,
                res.getColor(R.color.secondary), res.getColor(R.color.gray_1), mListMode));

        ImageView photo = (ImageView) v.findViewById(R.id.photo);
        // Without a URL the photo is hidden and any request from a recycled row is cleared, so a
        // stale image cannot load into it.
        if (item.getPhoto().getUrl() != null) {
            photo.setVisibility(View.VISIBLE);
            // Lets the preloader measure the photo view for its own requests.
            mPreloadSizeProvider.setView(photo);
            mImageLoader.loadImage(item.getPhoto()).into(photo);
        } else {
            photo.setVisibility(View.GONE);
            Glide.clear(photo);
        }

        LatestComment latest = CommentsManager.getInstance(mContext).getLatestComment(item.getItemID());
        // The comment block shows only when the item has a latest comment.
        v.findViewById(R.id.comment).setVisibility(latest != null ? View.VISIBLE : View.GONE);
        if (latest != null) {
            ((TextView) v.findViewById(R.id.comments_count)).setText(CommonUtilities.getCommentsCountText(mContext, latest));
            ((TextView) v.findViewById(R.id.comment_metadata)).setText(CommonUtilities.getCommentMetadataText(latest.getComment()));
        }

        ((TextView) v.findViewById(R.id.read_later)).setText(item.isReadLater() ? R.string.saved_for_later : R.string.save_for_later);
        // The badge shows when any related item, not only the shown one, has photo type 4, the
        // same type that makes a row click play video.
        boolean hasVideo = false;
        for (RelatedItems related : cluster.getRelatedItems()) {
            hasVideo |= related.getPhoto().getType() == 4;
        }
        v.findViewById(R.id.videos).setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        // More coverage is offered only when the cluster can hold more than one item.
        v.findViewById(R.id.more_coverage).setVisibility(cluster.getMaxItemsCount() > 1 ? View.VISIBLE : View.GONE);

        // One listener per bind serves the row and its four buttons, telling them apart by view
        // id. It captures this row's cluster and item, so each rebind must replace it.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.read_later) {
                    CommonUtilities.saveReadLater(mContext, item.isReadLater(), item);
                } else if (id == R.id.share) {
                    // Casts the context, so the adapter must be built with a FragmentActivity.
                    CommonUtilities.shareArticle(mContext, ((FragmentActivity) mContext).getSupportFragmentManager(),
                            item, "Summary view");
                } else if (id == R.id.more_coverage || id == R.id.videos) {
                    mContext.startActivity(CommonUtilities.goToMoreCoverage(mContext, id == R.id.videos, cluster));
                } else {
                    // The row opens its item: a video plays, an article goes to the article pane
                    // or, with none, to the browser.
                    if (item.getPhoto().getType() == 4) {
                        CommonUtilities.playVideo(mContext, item.getUri());
                    } else if (!((MainActivity) mContext).showArticle(item)) {
                        CommonUtilities.redirectToSite(item, mContext);
                    }
                    // The item is marked read however it opened.
                    CommonUtilities.markArticleAsRead(mContext, item);
                }
            }
        };
        // Listeners are set on every bind, since a recycled view still holds the old row's
        // listener.
        v.setOnClickListener(onClick);
        for (int id : new int[]{R.id.read_later, R.id.share, R.id.more_coverage, R.id.videos}) {
            v.findViewById(id).setOnClickListener(onClick);
        }
        return v;
    }
}
