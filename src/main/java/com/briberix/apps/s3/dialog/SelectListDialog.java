/*
 * Shows a setting's options as a list, stores the tapped position as the setting's mode and then
 * closes. A subclass sets selector in its constructor. setupView builds one OptionItem per option,
 * marking the one at the current mode, and sizes the list to fit all rows.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briberix.apps.s3.setting.SettingItem;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

public abstract class SelectListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    protected ListView listView;
    protected SettingItem selector;

    public SelectListDialog(Context context, Intent intent) {
        super(context, intent);
    }

    private ArrayList buildItems() {
        String[] options = selector.getOptions();
        // Only the option at this index is marked; a mode outside the range marks none.
        int selectedIndex = selector.getMode();
        ArrayList items = new ArrayList(options.length);
        for (int i = 0; i < options.length; i++)
            items.add(new OptionItem(this, options[i], i == selectedIndex));

        return items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_select_listview_dynamic_height;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The tap saves at once, so no button action is needed.
        selector.setMode(position);
        closeActivity();
    }

    @Override
    public void setupView(View view) {
        ArrayList items = buildItems();
        listView = (ListView) view.findViewById(R.id.select_list);
        listView.setAdapter(new OptionListAdapter(this, getContext(), 0, items));
        View emptyView = view.findViewById(R.id.empty);

        listView.setEmptyView(emptyView);
        // Each row is 50dp high plus a 1px divider
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Example: three rows at density 3 give 3 × 151 + 0.5, truncated to 453 px.
        layoutParams.height = (int) (items.size() * (50 * view.getResources().getDisplayMetrics().density + 1) + .5f);
        listView.setLayoutParams(layoutParams);
        listView.setOnItemClickListener(this);
    }
}
