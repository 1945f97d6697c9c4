/*
 * Caches the four views of one day-event row and registers the adapter as both click and
 * long-click listener on the background view, whose tag bindItem fills with the row id.
 */
package com.briberix.apps.s3.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.sc.R;

public class DdayViewHolder extends RecyclerView.ViewHolder  {

    public View background;
    public TextView title;
    public TextView ddayView;
    public TextView countView;

    public DdayViewHolder(View root, DdayAdapter adapter) {
        super(root);

        background = root.findViewById(R.id.background);
        title = (TextView) root.findViewById(R.id.title);
        ddayView = (TextView) root.findViewById(R.id.dday);
        countView = (TextView) root.findViewById(R.id.count);

        background.setOnClickListener(adapter);
        background.setOnLongClickListener(adapter);
    }
}
