package com.elnovik.model;

import java.util.List;

/**
 * A feed answer: one page of clusters and the number of clusters matching before paging.
 */
public class LatestNewsResultModel {

    public int maxResults;

    private List<Clusters> clusters;

    /**
     * Gives each item its cluster as back reference.
     */
    public List<Clusters> getClusters() {
        for (Clusters cluster : clusters) {
            for (RelatedItems item : cluster.getRelatedItems()) {
                item.clusters = cluster;
            }
        }
        return clusters;
    }
}
