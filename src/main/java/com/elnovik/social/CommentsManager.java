/*
 * Caches the latest comment of each item, keyed by item id, in one instance tied to the
 * application context. fetchLatestComments requests the comments for a batch of ids from the
 * social host, parses them with Gson and fills the map. getLatestComment reads from that map. Both
 * methods lock the instance, but the network call runs outside the lock, so reads are not held up
 * by a fetch.
 */
package com.elnovik.social;

import android.content.Context;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.locale.LocaleManager;
import com.elnovik.locale.SourceLocale;
import com.elnovik.model.LatestComment;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Fetches and keeps the latest comment of each item, one instance per app start.
 */
public class CommentsManager {

    private static CommentsManager sInstance;

    private Context mContext;
    private HashMap<Long, LatestComment> mLatestComments = new HashMap<Long, LatestComment>();

    private CommentsManager(Context context) {
        mContext = context;
    }

    public static synchronized CommentsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Contexts are compared by reference. A different application context replaces the
        // instance and discards the cached comments.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new CommentsManager(app);
        }
        return sInstance;
    }

    /**
     * Blocking: call off the main thread.
     */
    public void fetchLatestComments(long[] itemIds) {
        StringBuilder ids = new StringBuilder();
        // Example: ids {5, 7, 9} become "5,7,9". An empty array sends "ids=" with nothing after
        // it.
        for (long id : itemIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        SourceLocale locale = LocaleManager.getInstance().getCurrentLocale();
        // Comments come from the social host, not the content host that LocaleManager.getApiURL
        // uses.
        String url = locale.getSocialHost() + "api7/" + locale.getSubsystem() + "/latest_comments?ids=" + ids;
        LatestComment[] comments = new Gson().fromJson(new HTTPSConnection(mContext).getDataFromServer(url), LatestComment[].class);
        // A null or empty body parses to null, and the existing cache is left untouched.
        if (comments == null) {
            return;
        }
        synchronized (this) {
            for (LatestComment comment : comments) {
                // An id already in the map is overwritten, so the most recent fetch wins.
                mLatestComments.put(comment.getItemID(), comment);
            }
        }
    }

    /**
     * Null when the item has no comment.
     */
    public synchronized LatestComment getLatestComment(long itemID) {
        return mLatestComments.get(itemID);
    }
}
