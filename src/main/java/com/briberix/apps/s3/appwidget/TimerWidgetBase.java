/*
 * Gives widget providers the id of the task whose last session isn't STOPPED, or -1 when there is
 * no session or it is stopped.
 */
package com.briberix.apps.s3.appwidget;

import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.Session;

public abstract class TimerWidgetBase extends AbstractWidgetProvider {

    protected static long getActiveTaskId(RecordManager recordManager) {
        Session current = recordManager.getLast();
        return current != null && current.getState() != PlayState.STOPPED ? current.getTaskId() : -1L;
    }

}
