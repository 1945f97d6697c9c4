/*
 * Builds the non-selectable footer of the main ListView and shows the date and time of startOfDay
 * through DateFormats. The time text is the only view it listens to. A tap on it logs an analytics
 * event and opens DialogActivity with dialog id 10, passing no item id.
 */
package com.briberix.apps.s3.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.sc.R;

public final class ListFooter implements View.OnClickListener {

    private final Context context;

    public ListFooter(Context context, ListView listView, long startOfDay) {
        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against listView with attachToRoot false gives the footer the list's layout
        // parameters and leaves the attaching to addFooterView.
        View footerView =
            inflater.inflate(R.layout.main_listview_footer, listView, false);
        TextView startDateView = (TextView) footerView.findViewById(R.id.start_date);
        TextView startTimeView = (TextView) footerView.findViewById(R.id.start_time);
        String dateString =
            DateFormats.formatDate(startOfDay);
        String timeString =
            DateFormats.formatTime(startOfDay);
        startDateView.setText(dateString);
        startTimeView.setText(timeString);
        startTimeView.setOnClickListener(this);

        // Passing false for isSelectable keeps the footer from being selected or clicked as a list
        // item, so taps reach only startTimeView's listener.
        listView.addFooterView(footerView, null, false);
    }

    private void startDayStartDialog() {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 10);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.start_time:
            Tracker tracker =
                ((Analytics) ((Activity) context).getApplication()).getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                         .setCategory("main")
                         .setAction("change_day_start_time_press")
                         .build());
            startDayStartDialog();
            break;
        default:
            // Only startTimeView registers this listener, so any other view that reaches here
            // throws.
            throw new IllegalArgumentException("NO onClick HANDLERS FOR " + v);
        }
    }
}
