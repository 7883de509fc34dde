/*
 * Opens the SQLite file elnovik.db through ORMLite and creates its five tables the first time the
 * file is made. getInstance hands out one shared helper, built on the application context, from
 * which the DB adapters get their DAOs.
 */
package com.elnovik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnovik.model.BlockedSource;
import com.elnovik.model.Clusters;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's database, one helper per app start.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "elnovik.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is above the version stored in an existing
     * file.
     */
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper sInstance;

    private Context mContext;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper replaces the old one when the application context is another object;
        // otherwise every caller shares the same one.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DatabaseHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Clusters.class);
            TableUtils.createTable(connectionSource, RelatedItems.class);
            TableUtils.createTable(connectionSource, ItemMetadata.class);
            TableUtils.createTable(connectionSource, Topic.class);
            TableUtils.createTable(connectionSource, BlockedSource.class);
        } catch (SQLException e) {
            // A failed table creation surfaces as an unchecked exception from the database open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
