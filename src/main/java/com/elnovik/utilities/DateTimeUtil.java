package com.elnovik.utilities;

import android.text.format.DateUtils;

public final class DateTimeUtil {

    /**
     * Short text of the time relative to now, e.g. "5 min. ago".
     */
    public static String getFormatedTime(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
