/*
 * Reads one stored cluster by the id in the intent, keeps either all its related items or only
 * those of photo type 4, and lists them as "source: title" rows. A tap plays a type-4 item as a
 * video and opens any other as an article, then marks it read.
 */
package com.elnovik;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.elnovik.utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the related items of one stored cluster, or only its videos; a tap opens the item as a feed row does.
 */
public class CoverageVideoFeedActivity extends ListActivity {

    /**
     * Kept items in list order: position n of the adapter's titles is mItems.get(n), which
     * onListItemClick relies on.
     */
    private List<RelatedItems> mItems = new ArrayList<RelatedItems>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no cluster id extra, the id asked for is 0.
        Clusters cluster = ClusterDBAdapter.getInstance(this)
                .getClusterById(getIntent().getIntExtra("bundle_cluster_id", 0));
        boolean isVideo = getIntent().getBooleanExtra("bundle_key_is_video", false);
        List<String> titles = new ArrayList<String>();
        for (RelatedItems item : cluster.getRelatedItems()) {
            if (!isVideo || item.getPhoto().getType() == 4) {
                item.clusters = cluster;
                mItems.add(item);
                titles.add(item.getAssociatedSource() + ": " + item.getTitle());
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        RelatedItems item = mItems.get(position);
        if (item.getPhoto().getType() == 4) {
            CommonUtilities.playVideo(this, item.getUri());
        } else {
            startActivity(CommonUtilities.readArticle(this, item));
            // The item is marked read after the article's screen is started.
            CommonUtilities.markArticleAsRead(this, item);
        }
    }
}
