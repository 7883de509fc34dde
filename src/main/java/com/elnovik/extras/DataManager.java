/*
 * Holds one mutable list of clusters per perspective number in memory, behind a singleton that is
 * rebuilt when the application object changes.
 */
package com.elnovik.extras;

import com.elnovik.model.Clusters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the clusters shown per perspective, one instance per app start.
 */
public class DataManager {

    private static DataManager sInstance;

    private ElnoVikApplication mApplication;
    private HashMap<Integer, List<Clusters>> mClusters = new HashMap<Integer, List<Clusters>>();

    public static synchronized DataManager getInstance() {
        // A new ElnoVikApplication instance drops the old manager and all its lists.
        if (sInstance == null || sInstance.mApplication != ElnoVikApplication.getinstance()) {
            sInstance = new DataManager();
            sInstance.mApplication = ElnoVikApplication.getinstance();
        }
        return sInstance;
    }

    public synchronized List<Clusters> getClusters(int perspective) {
        List<Clusters> clusters = mClusters.get(perspective);
        if (clusters == null) {
            clusters = new ArrayList<Clusters>();
            mClusters.put(perspective, clusters);
        }
        // The same list object comes back on every call, so one caller's changes are seen by all;
        // an unknown perspective gets a new empty list.
        return clusters;
    }
}
