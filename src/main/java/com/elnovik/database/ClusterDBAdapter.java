package com.elnovik.database;

import android.content.Context;

import com.elnovik.model.Clusters;
import com.elnovik.model.RelatedItems;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class ClusterDBAdapter {

    private DatabaseHelper mHelper;
    private RuntimeExceptionDao<Clusters, Integer> mClusterDao;
    private RuntimeExceptionDao<RelatedItems, Integer> mItemDao;

    private ClusterDBAdapter(Context context) {
        mHelper = DatabaseHelper.getInstance(context);
        mClusterDao = mHelper.getRuntimeExceptionDao(Clusters.class);
        mItemDao = mHelper.getRuntimeExceptionDao(RelatedItems.class);
    }

    public static ClusterDBAdapter getInstance(Context context) {
        return new ClusterDBAdapter(context);
    }

    /**
     * Marks every stored row of the cluster as read.
     */
    public void updateCluster(long clusterID) {
        try {
            UpdateBuilder<Clusters, Integer> builder = mClusterDao.updateBuilder();
            builder.updateColumnValue("isClusterRead", new SelectArg(true)).where().eq("clusterID", new SelectArg(clusterID));
            builder.update();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void updateCluster(Clusters cluster) {
        mClusterDao.update(cluster);
    }

    /**
     * Stores the clusters under the selected topic with their items; each cluster gets its row id.
     */
    public void storeClusters(final List<Clusters> clusters, final String selectedTopic) {
        mClusterDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() {
                for (Clusters cluster : clusters) {
                    cluster.setSelectedTopicName(selectedTopic);
                    mClusterDao.create(cluster);
                    for (RelatedItems item : cluster.getRelatedItems()) {
                        mItemDao.create(item);
                    }
                }
                return null;
            }
        });
    }

    /**
     * The stored cluster with that row id; its items come from the foreign collection.
     */
    public Clusters getClusterById(int id) {
        return mClusterDao.queryForId(id);
    }

    /**
     * True when the cluster's topic is one of the blocked topics.
     */
    public static boolean isClusterBlocked(Clusters cluster, Set<String> blockedTopics) {
        return blockedTopics.contains(cluster.getTopicName());
    }
}
