package com.elnovik.tasks;

import android.content.Context;

/**
 * Tells the content server that the item link in params[0] was shared.
 */
public class ReportItemSharedTask extends ReportItemOpenedTask {

    public ReportItemSharedTask(Context mContext) {
        super(mContext);
    }

    @Override
    protected String getReport() {
        return "shared";
    }
}
