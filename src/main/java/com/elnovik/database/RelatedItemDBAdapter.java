/*
 * Writes a changed RelatedItems back to its table by id, through the DAO of the shared
 * DatabaseHelper.
 */
package com.elnovik.database;

import android.content.Context;

import com.elnovik.model.RelatedItems;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public class RelatedItemDBAdapter {

    private RuntimeExceptionDao<RelatedItems, Integer> mItemDao;

    private RelatedItemDBAdapter(Context context) {
        mItemDao = DatabaseHelper.getInstance(context).getRuntimeExceptionDao(RelatedItems.class);
    }

    public static RelatedItemDBAdapter getInstance(Context context) {
        return new RelatedItemDBAdapter(context);
    }

    public void updateRelatedItem(RelatedItems item) {
        // Updates the row with the item's id; an item with no stored row changes nothing.
        mItemDao.update(item);
    }
}
