package com.elnovik.model;

/**
 * The newest comment on an item and the comment count of its cluster.
 */
public class LatestComment {

    private long itemID;

    private int maxCommentsInCluster;

    private Comment comment;

    public long getItemID() {
        return itemID;
    }

    public int getMaxCommentsInCluster() {
        return maxCommentsInCluster;
    }

    public Comment getComment() {
        return comment;
    }
}
