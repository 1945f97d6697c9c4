/*
 * Builds the rows of SelectListDialog's list from OptionItem entries, showing each label and a
 * marker on the selected one.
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

class OptionListAdapter extends ArrayAdapter {
    final SelectListDialog dialog;

    /**
     * The same list handed to the ArrayAdapter, read directly by getView.
     */
    private ArrayList items;

    private LayoutInflater inflater;

    public OptionListAdapter(SelectListDialog dialog, Context context, int resource, ArrayList items) {
        super(context, resource, items);
        this.dialog = dialog;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionItem option = (OptionItem) this.items.get(position);
        if (option == null) {
            // A null entry yields no view.
            return null;
        } else {
            View view = convertView;
            // Reuses a recycled row when the list offers one, otherwise inflates a new one.
            if (view == null) {
                view = this.inflater.inflate(R.layout.settings_alert_dialog_listview_row, parent, false);
            }

            ((TextView) view.findViewById(R.id.label)).setText(option.label);
            View selectedView = view.findViewById(R.id.selected);
            if (option.selected) {
                selectedView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so labels line up across
                // rows.
                selectedView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
