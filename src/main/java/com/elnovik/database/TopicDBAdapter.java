/*
 * Keeps stored topics with a name and an integer type; it answers lookups by type or name, deletes
 * by name and adds rows. Each getInstance call builds a new adapter over the shared helper's DAO.
 */
package com.elnovik.database;

import android.content.Context;

import com.elnovik.model.Topic;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopicDBAdapter {

    private RuntimeExceptionDao<Topic, Integer> mDao;

    private TopicDBAdapter(Context context) {
        mDao = DatabaseHelper.getInstance(context).getRuntimeExceptionDao(Topic.class);
    }

    public static TopicDBAdapter getInstance(Context context) {
        return new TopicDBAdapter(context);
    }

    public List<String> getBlockedTopicName() {
        List<String> names = new ArrayList<String>();
        // Collects the names of rows whose topicType is 1.
        for (Topic topic : mDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("topicType", 1))) {
            names.add(topic.getTopicName());
        }
        return names;
    }

    public List<Topic> getTopicsByTypeIn(List<Integer> types) {
        try {
            List<SelectArg> args = new ArrayList<SelectArg>();
            for (Integer type : types) {
                // Each type is bound as a SelectArg in the IN clause; for example, [1, 2] matches
                // rows of type 1 or 2.
                args.add(new SelectArg(type));
            }
            return mDao.queryBuilder().where().in("topicType", args).query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stored type of the topic, -1 (default) when it is not stored.
     */
    public int getTopicType(String topicName) {
        List<Topic> topics = mDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("topicName", topicName));
        // When several rows share one name, the first one returned decides the type.
        return topics.isEmpty() ? -1 : topics.get(0).getTopicType();
    }

    public void deleteByTopicName(String topicName) {
        // Deletes every row with that name; when none is found, nothing is deleted.
        mDao.delete(mDao.queryForFieldValuesArgs(Collections.<String, Object>singletonMap("topicName", topicName)));
    }

    public void addTopic(Topic topic) {
        mDao.create(topic);
    }
}
