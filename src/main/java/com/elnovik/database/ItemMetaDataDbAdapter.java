/*
 * Stores per-item read and read-later flags as ItemMetadata rows and answers queries over them:
 * per-cluster summaries and the ids saved for later. Each getInstance call builds a new adapter
 * over the shared helper's DAO.
 */
package com.elnovik.database;

import android.content.Context;

import com.elnovik.model.ItemMetadata;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ItemMetaDataDbAdapter {

    private RuntimeExceptionDao<ItemMetadata, Integer> mDao;

    private ItemMetaDataDbAdapter(Context context) {
        mDao = DatabaseHelper.getInstance(context).getRuntimeExceptionDao(ItemMetadata.class);
    }

    public static ItemMetaDataDbAdapter getInstance(Context context) {
        return new ItemMetaDataDbAdapter(context);
    }

    /**
     * Stores the item's state. For an item already stored only the changed flag is written:
     * read later when isReadLaterChange, else read.
     */
    public void addReadItem(ItemMetadata metadata, boolean isReadLaterChange) {
        // Every row with that item id is matched, and each one is updated below.
        List<ItemMetadata> stored = mDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("itemId", metadata.getItemId()));
        if (stored.isEmpty()) {
            mDao.create(metadata);
            return;
        }
        // Example: a stored row with read=true, readLater=false and a call with readLater=true and
        // isReadLaterChange true gives read=true, readLater=true; the metadata's read value is
        // ignored.
        for (ItemMetadata row : stored) {
            if (isReadLaterChange) {
                row.setReadLater(metadata.isReadLater());
            } else {
                row.setRead(metadata.isRead());
            }
            mDao.update(row);
        }
    }

    /**
     * Per cluster id: [0] some item read, [1] some item saved for later.
     */
    public HashMap<Long, boolean[]> getReadClusterMap() {
        HashMap<Long, boolean[]> map = new HashMap<Long, boolean[]>();
        // Flags are OR-ed over rows: cluster 7 with rows (read, not later) and (not read, later)
        // maps to [true, true].
        for (ItemMetadata row : mDao.queryForAll()) {
            boolean[] flags = map.get(row.getClusterID());
            if (flags == null) {
                flags = new boolean[2];
                map.put(row.getClusterID(), flags);
            }
            flags[0] |= row.isRead();
            flags[1] |= row.isReadLater();
        }
        return map;
    }

    public List<Long> getReadLaterItemsIds() {
        List<Long> ids = new ArrayList<Long>();
        // Ids come in query order, and an item with several read-later rows appears once per row.
        for (ItemMetadata row : mDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("isReadLater", true))) {
            ids.add(row.getItemId());
        }
        return ids;
    }
}
