/*
 * Builds the server URLs for feeds, notifications and topic pages from one shared, eagerly created
 * instance. The instance's SourceLocale reads the app config on each call, so every URL reflects
 * the settings current at that moment. Cluster URLs share the path clusters/from/count/perspective
 * and add a suffix: getAllNewsURL(0, 20, 1) gives the API root + "/clusters/0/20/1/all".
 */
package com.elnovik.locale;

import com.elnovik.model.Topic;
import com.elnovik.utilities.CommonUtilities;
import com.elnovik.utilities.UrlEncoder;

import java.util.List;

/**
 * Builds the content URLs of the current locale: host + "api7/" + subsystem + "/...".
 */
public class LocaleManager {

    private static final LocaleManager sInstance = new LocaleManager();

    /**
     * Holds no values of its own, so a change to the config changes the URLs without replacing
     * this object.
     */
    private SourceLocale mCurrentLocale = new SourceLocale();

    public static LocaleManager getInstance() {
        return sInstance;
    }

    public SourceLocale getCurrentLocale() {
        return mCurrentLocale;
    }

    /**
     * The content host's API root of the current locale: host + "api7/" + subsystem.
     */
    public String getApiURL() {
        // The host is joined to "api7/" with no separator, so it must end with its own slash for a
        // well-formed path.
        return mCurrentLocale.getContentHost() + "api7/" + mCurrentLocale.getSubsystem();
    }

    private String getClustersURL(int from, int count, int perspective) {
        return getApiURL() + "/clusters/" + from + "/" + count + "/" + perspective;
    }

    public String getAllNewsURL(int from, int count, int perspective) {
        return getClustersURL(from, count, perspective) + "/all";
    }

    public String getMyTopicsURL(int from, int count, int perspective, List<Topic> topics) {
        return getClustersURL(from, count, perspective) + "/my/" + CommonUtilities.getMyTopicUrl(topics);
    }

    public String getNotificationsURL(int from, int count) {
        return getApiURL() + "/notifications/" + from + "/" + count;
    }

    public String getTopicURL(int from, int count, String topic, int perspective) {
        // The topic name is URL-encoded because it is free text; the other path parts are numbers.
        return getClustersURL(from, count, perspective) + "/topic/" + UrlEncoder.encode(topic);
    }
}
