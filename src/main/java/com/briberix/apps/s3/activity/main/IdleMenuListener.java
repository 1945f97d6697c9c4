/*
 * Handles the popup menu of a session row. Each choice is logged to the analytics tracker. The
 * choice then either opens the add-task dialog for the span from the session's end to the parent's
 * rangeEnd, or rewrites the session's end through RecordWriter.
 */
package com.briberix.apps.s3.activity.main;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;

import java.util.Calendar;

class IdleMenuListener implements PopupMenu.OnMenuItemClickListener {

    final MainListAdapter parent;
    final Session item;

    IdleMenuListener(final MainListAdapter parent, final Session item) {
        super();
        this.parent = parent;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Requires the parent's context to be an Activity whose Application implements Analytics;
        // otherwise the casts throw ClassCastException.
        Tracker tracker =
            ((Analytics) ((Activity) parent.mContext).getApplication()).getTracker();

        boolean handled = false;
        switch (item.getItemId()) {
        case 1:
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("idle_add_press")
                         .build());
            // The parameter item shadows the field, so the session is reached as this.item.
            parent.openAddTaskDialog(this.item.getEnd(), parent.rangeEnd);
            handled = true;
            break;
        case 3:
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("idle_merge_below_press")
                         .build());

            final long currentMillis = Calendar.getInstance().getTimeInMillis();
            // While the current time is still before rangeEnd, the end is written as 0L; once the
            // time reaches rangeEnd, the session is closed exactly at rangeEnd.
            if (currentMillis < parent.rangeEnd) {
                RecordWriter.getInstance(parent.mContext).setEnd(this.item, 0L);
            } else {
                RecordWriter.getInstance(parent.mContext).setEnd(this.item, parent.rangeEnd);
            }
            handled = true;
            break;
        }

        return handled;
    }
}
