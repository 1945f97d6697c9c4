/*
 * Builds the rows of a task picker and sizes the list to fit them. The constructor gets the shared
 * caches and stores, plus the widget id when the dialog is opened from a widget. setupView reads
 * the intent extras, builds rows for the chosen TaskSelectType and hands them to
 * SelectTaskAdapter, which reads currentTaskId, itemId, beginTime, endTime, fromWidget,
 * appWidgetId and groupCache from this object. ALL and CATEGORY list group headers followed by
 * their tasks, FAVORITE lists favourite tasks, and FREQUENT lists tasks ordered by the rate that
 * recordManager reports. computeHeight reads the rows field, so it must run after buildRows.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briberix.apps.sc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class SelectTaskDialog extends BaseDialog {
    private com.briberix.apps.s3.data.CategoryCache categoryCache;
    com.briberix.apps.s3.data.GroupCache groupCache;
    private com.briberix.apps.s3.data.TaskStore taskStore;
    private com.briberix.apps.s3.data.RecordManager recordManager;
    private ArrayList rows;
    private TaskSelectType selectType;
    private long categoryId;
    long currentTaskId;
    long itemId;
    long beginTime;
    long endTime;
    boolean fromWidget;
    int appWidgetId;

    public SelectTaskDialog(Context context, Intent intent, boolean fromWidget) {
        super(context, intent);
        categoryCache = com.briberix.apps.s3.data.CategoryCache.getInstance(context);
        groupCache = com.briberix.apps.s3.data.GroupCache.getInstance(context);
        taskStore = com.briberix.apps.s3.data.TaskStore.getInstance(context);
        recordManager = com.briberix.apps.s3.data.RecordManager.getInstance(context);
        this.fromWidget = fromWidget;
        if (fromWidget) {
            // Outside the widget path, appWidgetId stays 0.
            appWidgetId = intent.getIntExtra("appWidgetId", 0);
        }
    }

    /**
     * Counts tasks in the group whose hidden flag is NO. A group with a count of 0 gets no header
     * in buildRows.
     */
    private int countVisibleTasks(long groupId) {
        int answer = 0;
        Iterator it = taskStore.getTasksInGroup(groupId).iterator();
        do {
            if (!it.hasNext()) break;
            com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) it.next();
            // Only an exact NO counts here, while the row loops in buildRows keep any task whose
            // flag is not YES.
            if (task.getHidden() == com.briberix.apps.s3.data.YesNoSwitch.NO) answer++;
        } while (true);
        return answer;
    }

    private int countRowsOfType(RowType type) {
        int answer = 0;
        // Counts over the rows field, so buildRows must already have filled it.
        Iterator it = rows.iterator();
        do {
            if (!it.hasNext()) break;
            ListRow row = (ListRow) it.next();
            if (row.rowType == type) answer++;
        } while (true);
        return answer;
    }

    private int computeHeight() {
        float scale = getContext().getResources().getDisplayMetrics().density;
        int height;
        if (selectType == TaskSelectType.ALL || selectType == TaskSelectType.CATEGORY) {
            int groupCount = countRowsOfType(RowType.GROUP_ROW);
            int taskCount = countRowsOfType(RowType.TASK_ROW);
            // Group headers count 25 dp and task rows 45 dp plus one pixel: 2 headers and 5 tasks
            // at density 2 give 100 + 455 + 0.5, truncated to 555 pixels.
            height = (int) ((groupCount * (25F * scale)) + taskCount * (1 + (45F * scale)) + 0.5F);
        } else if (selectType == TaskSelectType.FAVORITE || selectType == TaskSelectType.FREQUENT)
            height = (int) (rows.size() * (1 + (scale * 45F)) + 0.5F);
        else throw new IllegalArgumentException("UNKNOWN SelectTaskType: " + selectType);
        return height;
    }

    private ArrayList buildRows() {
        // Starts a fresh list in the field on each call, and the list returned is this same
        // object.
        rows = new ArrayList();
        if (selectType == TaskSelectType.ALL) {
            com.briberix.apps.s3.data.Category cat;
            com.briberix.apps.s3.data.Group group;
            // Categories come in the order getAllSorted gives, then the groups of each category,
            // then the tasks of each group, so each header is followed directly by its own tasks.
            for (Iterator categoryIterator = categoryCache.getAllSorted().iterator(); categoryIterator.hasNext();) {
                cat = (com.briberix.apps.s3.data.Category) categoryIterator.next();
                Iterator groupIterator = groupCache.getGroupsForCategory(cat.getId()).iterator();
                while (groupIterator.hasNext()) {
                    group = (com.briberix.apps.s3.data.Group) groupIterator.next();
                    // Groups with no visible task get neither a header nor task rows.
                    if (countVisibleTasks(group.getId()) != 0) {
                        rows.add(new ListRow(this, RowType.GROUP_ROW, cat.getType(), group));
                        Iterator taskIterator = taskStore.getTasksInGroup(group.getId()).iterator();
                        while (taskIterator.hasNext()) {
                            com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) taskIterator.next();
                            if (task.getHidden() != com.briberix.apps.s3.data.YesNoSwitch.YES)
                                rows.add(new ListRow(this, RowType.TASK_ROW, cat.getType(), task));
                        }
                    }
                }
            }
        } else if (selectType == TaskSelectType.CATEGORY) {
            com.briberix.apps.s3.data.Category selectedCategory;
            try {
                selectedCategory = categoryCache.getCategory(categoryId);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // If getCategory throws, the empty list is returned and the list's empty view is
                // shown.
                return rows;
            }
            Iterator groupIterator = groupCache.getGroupsForCategory(selectedCategory.getId()).iterator();
            while (groupIterator.hasNext()) {
                com.briberix.apps.s3.data.Group group = (com.briberix.apps.s3.data.Group) groupIterator.next();
                // Because this check counts only visible tasks, a current task whose group has no
                // visible task still gets no row.
                if (countVisibleTasks(group.getId()) != 0) {
                    rows.add(new ListRow(this, RowType.GROUP_ROW, selectedCategory.getType(), group));
                    Iterator taskIterator = taskStore.getTasksInGroup(group.getId()).iterator();
                    while (taskIterator.hasNext()) {
                        com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) taskIterator.next();
                        // The current task is kept even when its hidden flag is YES, so the
                        // selected marker can still appear.
                        if (task.getId() == currentTaskId || task.getHidden() != com.briberix.apps.s3.data.YesNoSwitch.YES)
                            rows.add(new ListRow(this, RowType.TASK_ROW, selectedCategory.getType(), task));
                    }
                }
            }
        } else if (selectType == TaskSelectType.FAVORITE) {
            for (Iterator categoryIterator = categoryCache.getAllSorted().iterator(); categoryIterator.hasNext();) {
                com.briberix.apps.s3.data.Category cat = (com.briberix.apps.s3.data.Category) categoryIterator.next();
                Iterator groupIterator = groupCache.getGroupsForCategory(cat.getId()).iterator();
                while (groupIterator.hasNext()) {
                    com.briberix.apps.s3.data.Group group = (com.briberix.apps.s3.data.Group) groupIterator.next();
                    Iterator taskIterator = taskStore.getTasksInGroup(group.getId()).iterator();
                    while (taskIterator.hasNext()) {
                        com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) taskIterator.next();
                        // A task is kept when it is not hidden and its favourite flag is anything
                        // but NO. These rows use FREQUENT_ROW, so they render with the group name.
                        if (task.getHidden() != com.briberix.apps.s3.data.YesNoSwitch.YES &&
                                task.getFavorite() != com.briberix.apps.s3.data.YesNoFlag.NO)
                            rows.add(new ListRow(this, RowType.FREQUENT_ROW, cat.getType(), task));
                    }
                }
            }
        } else if (selectType == TaskSelectType.FREQUENT) {
            // Every task is scored, hidden or not; hiding is checked after sorting.
            ArrayList scoredTasks = new ArrayList();
            ArrayList taskList = taskStore.getAllTasks();
            for (Iterator taskIterator = taskList.iterator(); taskIterator.hasNext();) {
                com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) taskIterator.next();
                // 14 days in milliseconds
                scoredTasks.add(new ScoredTask(this, task.getId(), recordManager.getRate(task.getId(), 1209600000L)));
            }

            // ScoredTask orders by descending score, so the highest rate comes first.
            Collections.sort(scoredTasks);
            for (Iterator scoredIterator = scoredTasks.iterator(); scoredIterator.hasNext();) {
                ScoredTask scored = (ScoredTask) scoredIterator.next();
                try {
                    com.briberix.apps.s3.data.Task task = taskStore.getTask(scored.taskId);
                    // Scores of zero or below are dropped, so a task scoring 0.0 never shows.
                    if (task.getHidden() != com.briberix.apps.s3.data.YesNoSwitch.YES && !(scored.score <= 0.0D))
                        try {
                            com.briberix.apps.s3.data.Group group = groupCache.getGroup(task.getGroupId());
                            com.briberix.apps.s3.data.Category category = categoryCache.getCategory(group.getCategoryId());
                            rows.add(new ListRow(this, RowType.FREQUENT_ROW, category.getType(), task));
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                } catch (IllegalStateException e) {
                    // The same applies to a task id that getTask cannot resolve.
                    e.printStackTrace();
                }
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
        // A missing extra_type_value defaults to 0, which matches no type, so fromValue throws.
        selectType = TaskSelectType.fromValue(getIntent().getIntExtra("extra_type_value", 0));
        // categoryId matters only for CATEGORY; the other types ignore it.
        categoryId = getIntent().getLongExtra("extra_id", 0L);
        itemId = getIntent().getLongExtra("extra_item_id", 0L);
        currentTaskId = getIntent().getLongExtra("extra_task_id", 0L);
        beginTime = getIntent().getLongExtra("extra_begin_time", 0L);
        // itemId, beginTime and endTime are not used in this class. SelectTaskAdapter reads them
        // when a task is tapped.
        endTime = getIntent().getLongExtra("extra_end_time", 0L);
        // Extras are read above before this call, because buildRows filters on categoryId and
        // currentTaskId.
        rows = buildRows();
        ListView rowsView = (ListView) view.findViewById(R.id.select_list);
        // The adapter keeps this list and reads this dialog's fields on each bind and click.
        rowsView.setAdapter(new SelectTaskAdapter(this, getContext(), 0, rows));
        View empty = view.findViewById(R.id.empty);
        rowsView.setEmptyView(empty);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowsView.getLayoutParams();
        layoutParams.height = computeHeight();
        rowsView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean doPositiveAction() {
        return true;
    }

}
