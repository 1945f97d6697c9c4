/*
 * Shows every group, arranged by category in the category cache's sorted order, and marks the
 * group whose id came in as extra_group_id. A missing or non-positive id closes the dialog at
 * once. The list is sized to fit all rows, and GroupRowAdapter handles the tap that returns a
 * choice.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.sc.R;

import java.util.ArrayList;
import java.util.Iterator;

public class SelectGroupDialog extends BaseDialog {
    private ArrayList rows;
    private long groupId;
    private CategoryCache categoryCache;
    private GroupCache groupCache;

    public SelectGroupDialog(Context context, Intent intent) {
        super(context, intent);
        // Both caches are fetched once, here, and reused by loadRows.
        categoryCache = CategoryCache.getInstance(context);
        groupCache = GroupCache.getInstance(context);
    }

    // Row height of 45dp plus a 1px divider per row.
    private int computeListHeight() {
        // With density 2.0 each row takes 91 px, so three rows give 273 plus 0.5, truncated to
        // 273; no rows give 0.
        return (int) ((getContext().getResources().getDisplayMetrics().density * 45.0F + 1.0F)
                * rows.size() + 0.5F);
    }

    private ArrayList loadRows() {
        // Replaces the rows field as well as returning it.
        rows = new ArrayList();
        ArrayList categories = categoryCache.getAllSorted();
        for (Iterator iterator = categories.iterator(); iterator.hasNext(); ) {
            Category category = (Category) iterator.next();
            ArrayList groups = groupCache.getGroupsForCategory(category.getId());
            Iterator groupIterator = groups.iterator();
            while (groupIterator.hasNext()) {
                Group group = (Group) groupIterator.next();
                GroupRow row = new GroupRow(this, group.getId(), category.getType(),
                        group.getColor(), group.getName(),
                        group.getId() == groupId);
                rows.add(row);
            }
        }
        return rows;
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_select_listview_dynamic_height;
    }

    @Override
    public void setupView(View view) {
        groupId = getIntent().getLongExtra("extra_group_id", 0L);
        if (groupId <= 0L) {
            closeActivity();
            return;
        }
        // Rows load only after groupId is read, because each row's selected flag compares against
        // it.
        rows = loadRows();
        ListView listView = (ListView) view.findViewById(R.id.select_list);
        listView.setAdapter(new GroupRowAdapter(this, getContext(), 0, rows));
        // Shown in place of the list when no group exists.
        listView.setEmptyView(view.findViewById(R.id.empty));
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView
                .getLayoutParams();
        layoutParams.height = computeListHeight();
        listView.setLayoutParams(layoutParams);
    }

}
