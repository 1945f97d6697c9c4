/*
 * Handles the popup menu of the gap between two sessions: item, which ends before the gap, and
 * nextItem, which begins after it. Each choice is logged to analytics. The gap runs from gapStart
 * to nextItem's begin. Each option either fills the gap with a new task, stretches one neighbour
 * across it through RecordWriter, or asks the parent to merge both neighbours.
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

class IdleMergeMenuListener implements PopupMenu.OnMenuItemClickListener {

    final MainListAdapter parent;
    final Session item;
    final Session nextItem;

    IdleMergeMenuListener(final MainListAdapter parent,
                          final Session item,
                          final Session nextItem) {
        super();
        this.parent = parent;
        this.item = item;
        this.nextItem = nextItem;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Tracker tracker =
            ((Analytics) ((Activity) parent.mContext).getApplication()).getTracker();

        long gapStart = 0L;
        // A null item means no session comes before the gap, so the gap starts at the parent's
        // rangeBegin.
        if (this.item == null) {
            gapStart = parent.rangeBegin;
        } else {
            gapStart = this.item.getEnd();
        }
        RecordWriter recordWriter = RecordWriter.getInstance(parent.mContext);

        boolean handled = false;
        switch (item.getItemId()) {
        case 1:
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("idle_add_press")
                         .build());
            parent.openAddTaskDialog(gapStart, nextItem.getBegin());
            handled = true;
            break;
        case 2:
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("idle_merge_above_press")
                         .build());
            // Pulls nextItem's begin back to gapStart, absorbing the gap into nextItem.
            recordWriter.setBegin(this.nextItem, gapStart);
            handled = true;
            break;
        case 3:
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("idle_merge_below_press")
                         .build());
            // Pushes item's end forward to nextItem's begin, absorbing the gap into item.
            recordWriter.setEnd(this.item, this.nextItem.getBegin());
            handled = true;
            break;
        case 4:
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("idle_merge_above_and_below_press")
                         .build());
            // The result of mergeEntries becomes the return value, so a failed merge reports the
            // click as unhandled.
            handled = parent.mergeEntries(this.nextItem, this.item);
            break;
        }

        return handled;
    }
}
