/*
 * Shows each string label of a TaskActionDialog as a single text row, reusing recycled views.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briberix.apps.sc.R;

import java.util.ArrayList;

class TaskActionAdapter extends ArrayAdapter {
    private ArrayList items;
    final TaskActionDialog dialog;
    private LayoutInflater inflater;

    public TaskActionAdapter(TaskActionDialog dialog, Context context, int layout, ArrayList items) {
        super(context, layout, items);
        this.dialog = dialog;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String label = (String) items.get(position);
        // A null label yields a null view instead of a row.
        if (label == null) view = null;
        else {
            // A recycled view is reused as it is, and only its label text changes, so every row
            // must come from this one layout.
            if (view == null)
                view = inflater.inflate(R.layout.select_state_alert_dialog_listview_row, parent, false);
            TextView labelView = (TextView) view.findViewById(R.id.label);
            labelView.setText(label);
        }
        return view;
    }
}
