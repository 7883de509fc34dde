package com.elnovik.model;

public class Comment {

    private String displayName;

    private long time;

    private Comment parent;

    public String getDisplayName() {
        return displayName;
    }

    public long getTime() {
        return time;
    }

    /**
     * A reply names the comment it answers as parent.
     */
    public boolean isReply() {
        return parent != null;
    }

    public Comment getParent() {
        return parent;
    }
}
