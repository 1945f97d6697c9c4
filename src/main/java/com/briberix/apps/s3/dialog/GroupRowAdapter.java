/*
 * Binds GroupRow entries to list rows, each showing a category bullet, the group's colored bullet,
 * its name and a selection mark. Tapping a row writes its group id into the owner dialog's intent
 * as extra_group_id. The hosting Activity then returns that intent as RESULT_OK and the dialog
 * closes.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

class GroupRowAdapter extends ArrayAdapter implements View.OnClickListener {
    final SelectGroupDialog owner;
    private ArrayList rows;
    private LayoutInflater inflater;

    public GroupRowAdapter(SelectGroupDialog dialog, Context context,
            int resource, ArrayList objects) {
        super(context, resource, objects);
        this.owner = dialog;
        this.rows = objects;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        GroupRow row = (GroupRow) rows.get(position);
        // A null entry yields no view.
        if (row == null) {
            return null;
        }
        if (view == null) {
            view = inflater.inflate(R.layout.select_listview_group_row,
                    parent, false);
        }
        View rowView = view.findViewById(R.id.background);
        // The group id travels on the tag, so onClick needs no position lookup.
        rowView.setTag(Long.valueOf(row.groupId));
        rowView.setOnClickListener(this);
        // STUDY categories get one fixed color and every other type gets the second.
        view.findViewById(R.id.category_bullet).setBackgroundColor(
                row.category == CategoryType.STUDY ? -1903365
                        : -6940);
        BulletView bulletView = (BulletView) view.findViewById(R.id.bullet);
        bulletView.setColor(row.color);
        TextView textView = (TextView) view.findViewById(R.id.name);
        textView.setText(row.name);
        // INVISIBLE, unlike GONE, keeps the mark's space in the row.
        view.findViewById(R.id.selected).setVisibility(
                row.selected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.background) {
            Long groupId = (Long) view.getTag();
            // The id goes into the owner's intent as a Long; the next line needs the adapter's
            // context to be the Activity hosting the dialog.
            owner.getIntent().putExtra("extra_group_id", groupId);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, owner.getIntent());
            owner.closeActivity();
        }
    }
}
