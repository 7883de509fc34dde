/*
 * Reads the blocked-source rows through the shared DatabaseHelper's DAO, with a new adapter for
 * each getInstance call.
 */
package com.elnovik.database;

import android.content.Context;

import com.elnovik.model.BlockedSource;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

public class SourceDBAdapter {

    private RuntimeExceptionDao<BlockedSource, Integer> mDao;

    private SourceDBAdapter(Context context) {
        mDao = DatabaseHelper.getInstance(context).getRuntimeExceptionDao(BlockedSource.class);
    }

    public static SourceDBAdapter getInstance(Context context) {
        return new SourceDBAdapter(context);
    }

    /**
     * Names of the blocked sources.
     */
    public List<String> getAllSourcesNames() {
        List<String> names = new ArrayList<String>();
        // Every row's sourceName comes in query order with duplicates kept; an empty table gives
        // an empty list, never null.
        for (BlockedSource source : mDao.queryForAll()) {
            names.add(source.sourceName);
        }
        return names;
    }
}
