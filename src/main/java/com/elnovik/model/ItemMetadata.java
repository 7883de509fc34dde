/*
 * An ORMLite table row that stores the read and read-later flags of one item in one cluster, along
 * with the locale the row belongs to. Apart from the generated id, each field has a plain getter
 * and setter.
 */
package com.elnovik.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Read and read-later state of one item, kept across feeds.
 */
@DatabaseTable
public class ItemMetadata {

    /**
     * Assigned by ORMLite on insert. It has no accessor, so callers never see it.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private long clusterID;

    @DatabaseField
    private long itemId;

    @DatabaseField
    private boolean isRead;

    @DatabaseField
    private boolean isReadLater;

    /**
     * Records the content language the flags were set under, so rows from different locales can be
     * told apart.
     */
    @DatabaseField
    private String locale;

    public long getClusterID() {
        return clusterID;
    }

    public void setClusterID(long clusterID) {
        this.clusterID = clusterID;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isReadLater() {
        return isReadLater;
    }

    public void setReadLater(boolean readLater) {
        isReadLater = readLater;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
