/*
 * Draws each StringChoice of a SelectStringDialog as a row with its label, a selected marker and a
 * play button, reusing recycled row views. The play button previews an option through the dialog's
 * setting. A tap on the rest of the row is left to the dialog's item-click handler.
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

class SelectStringAdapter extends ArrayAdapter {
    private ArrayList items;
    final SelectStringDialog dialog;
    private LayoutInflater inflater;

    public SelectStringAdapter(SelectStringDialog dialog, Context context, int layout, ArrayList items) {
        super(context, layout, items);
        this.dialog = dialog;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StringChoice choice = (StringChoice) items.get(position);
        // A null item yields a null view rather than an inflated row.
        if (choice == null) view = null;
        else {
            if (view == null)
                view = inflater.inflate(R.layout.settings_alarm_alert_dialog_listview_row, parent, false);
            TextView label = (TextView) view.findViewById(R.id.label);
            label.setText(choice.label);
            View selected = view.findViewById(R.id.selected);
            if (choice.selected) selected.setVisibility(View.VISIBLE);
            else selected.setVisibility(View.INVISIBLE);
            View play = view.findViewById(R.id.play);
            // The first option has no play button. Other rows show it.
            if (position == 0) play.setVisibility(View.GONE);
            else play.setVisibility(View.VISIBLE);
            // The listener is attached on every row, including the hidden button at position 0,
            // and carries this row's position, so tapping play on row 2 calls previewOption(2).
            play.setOnClickListener(new PlayClickListener(this, position));
        }
        return view;
    }
}
