package com.elnovik.model;

/**
 * An item's picture; type 4 marks a video item.
 */
public class Photo {

    private String mUrl;
    private int mType;

    public Photo(String url, int type) {
        mUrl = url;
        mType = type;
    }

    /**
     * Null when the item has no photo.
     */
    public String getUrl() {
        return mUrl;
    }

    public int getType() {
        return mType;
    }
}
