/*
 * An ORMLite table row that stores a topic's name, its marked type and the locale it was marked
 * in, with plain getters and setters for each.
 */
package com.elnovik.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A topic the user marked: type 1 blocked, 0 starred, -1 default.
 */
@DatabaseTable
public class Topic {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String topicName;

    /**
     * DrawerSearchTopicView reads a change of a shown topic to type 1 as a block.
     */
    @DatabaseField
    private int topicType;

    @DatabaseField
    private String locale;

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
