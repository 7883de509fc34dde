package com.elnovik.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A source whose items are dropped from the feeds.
 */
@DatabaseTable
public class BlockedSource {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public String sourceName;
}
