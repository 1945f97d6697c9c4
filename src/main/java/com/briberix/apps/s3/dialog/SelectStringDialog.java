/*
 * Turns a setting's option strings into StringChoice rows and marks the one whose index equals the
 * setting's mode. The rows are shown through SelectStringAdapter in a list sized to the row count.
 * A row tap stores that position with setChoice and closes the activity, while the play buttons in
 * the rows only preview.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briberix.apps.s3.setting.SettingOption;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

/**
 * Lets the user pick one of a setting's option strings. Subclasses must assign setting before
 * setupView runs.
 */
public abstract class SelectStringDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    protected ListView listView;
    protected SelectStringAdapter adapter;
    protected SettingOption setting;

    public SelectStringDialog(Context context, Intent intent) {
        super(context, intent);
    }

    private ArrayList buildItems() {
        String values[] = setting.getOptions();
        // If the mode matches no index, no row is marked selected.
        int selected = setting.getMode();
        ArrayList items = new ArrayList(values.length);
        for (int index = 0; index < values.length; index++) {
            String value = values[index];
            items.add(new StringChoice(this, value, index == selected));
        }

        return items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_select_listview_dynamic_height;
    }

    @Override
    public void setupView(View view) {
        ArrayList values = buildItems();
        listView = (ListView) view.findViewById(R.id.select_list);
        adapter = new SelectStringAdapter(this, getContext(), 0, values);
        listView.setAdapter(adapter);
        View empty = view.findViewById(R.id.empty);
        listView.setEmptyView(empty);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Each row counts as 50 dp plus one pixel, rounded: 3 options at density 2 give 3 × 101 +
        // 0.5, truncated to 303 pixels.
        layoutParams.height = (int) ((values.size() * (1 + (listView.getResources().getDisplayMetrics().density * 50F))) + 0.5F);
        listView.setLayoutParams(layoutParams);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        setting.setChoice(position);
        closeActivity();
    }
}
