/*
 * Backs the category management list, where each ManageCategoryItem's RowType picks one of six row
 * layouts. Every row button carries its list position as a tag and reports to this adapter's
 * single onClick. Add, edit and delete clicks send an analytics event and open DialogActivity for
 * a result on the owning activity. Eye and star clicks flip a task flag, save it and redraw the
 * list. Up and down clicks reorder through GroupManager or TaskManager and then reload the whole
 * list from activity.loadItems.
 */
package com.briberix.apps.s3.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupManager;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskManager;
import com.briberix.apps.s3.data.YesNoFlag;
import com.briberix.apps.s3.data.YesNoSwitch;
import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

/**
 * Extends the raw ArrayAdapter and acts as its own click listener, so every button in every row
 * shares one handler that branches on view id.
 */
class ManageCategoryAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * The same list object handed to the superclass; removeItem and replaceItems change it in
     * place, so the field and the superclass keep sharing one list.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * The owning screen, which supplies the category, group and task caches, loadItems, the
     * application tracker and the host for dialog results.
     */
    final ManageCategoryActivity activity;

    public ManageCategoryAdapter(ManageCategoryActivity activity, Context context, int resource, ArrayList objects) {
        super(context, resource, objects);
        this.activity = activity;
        items = objects;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The task add row stores no item data; onAddClicked later reads the Group from items at the
     * tagged position.
     */
    private View createTaskAddRow(int position, ViewGroup parent) {
        View row = inflater.inflate(R.layout.manage_category_listview_task_add_row, parent, false);
        View btnAdd = row.findViewById(R.id.add);

        // The tag is the list position, which onClick bounds-checks before dispatching; a tag can
        // point at a different item if the list changes before the row is rebound.
        btnAdd.setTag(position);
        btnAdd.setOnClickListener(this);
        return row;
    }

    /**
     * The delete button is enabled only when the group has no tasks, so this asks the task store
     * once per bind.
     */
    private View createGroupRow(ManageCategoryItem item, int position, ViewGroup parent) {
        View row = inflater.inflate(R.layout.manage_category_listview_group_row, parent, false);

        View background = row.findViewById(R.id.background);
        View btnEdit = row.findViewById(R.id.edit);
        BulletView bullet = (BulletView) row.findViewById(R.id.bullet);
        TextView name = (TextView) row.findViewById(R.id.name);
        ImageButton btnDelete = (ImageButton) row.findViewById(R.id.delete);

        Group group = (Group) item.value;
        // The background depends on the parent category's type, looked up by the group's category
        // id in the activity cache.
        Category category = activity.categoryCache.getCategory(group.getCategoryId());

        if (category.getType() == CategoryType.STUDY) {
            background.setBackgroundColor(0xFFE2F4FB);
        } else {
            background.setBackgroundColor(0xFFFFE4E4);
        }

        bullet.setColor(group.getColor());
        name.setText(group.getName());

        // Both buttons go to the shared onClick, which tells edit from delete by view id and finds
        // the item through this tag.
        btnEdit.setTag(position);
        btnDelete.setTag(position);

        btnEdit.setOnClickListener(this);
        // A group can only be deleted once it holds no tasks
        btnDelete.setEnabled(isGroupEmpty(group.getId()));
        btnDelete.setOnClickListener(this);

        return row;
    }

    /**
     * The dialog id is sent as an extra and is also the request code, so the activity's result
     * callback gets it back; the entry's id and list position travel as extras.
     */
    private void startDialog(long id, int position, int dialogId) {
        Intent intent = new Intent(getContext(), DialogActivity.class);

        intent.putExtra("extra_dialog_id", dialogId);
        intent.putExtra("extra_id", id);
        intent.putExtra("extra_position", position);
        activity.startActivityForResult(intent, dialogId);
    }

    /**
     * Moves the group one slot toward the top, for example from sort order 2 to 1. It then
     * rebuilds the whole list, because the neighbouring row's order and arrow states change too.
     * The up arrow is disabled on the first group, so from the UI index minus one is at least 0.
     */
    private void moveGroupUp(ManageCategoryItem item) {
        Group group = (Group) item.value;

        int index = group.getSortOrder();
        GroupManager.getInstance(activity).moveGroup(group.getId(), index, index - 1);
        replaceItems(activity.loadItems());
    }

    /**
     * Counts the group's tasks through the activity's task store; a count of zero means the group
     * is empty.
     */
    private boolean isGroupEmpty(long groupId) {
        return activity.taskStore.getTasksInGroup(groupId).size() == 0;
    }

    /**
     * Sort order is zero-based within the parent, so 0 marks the top entry.
     */
    private boolean isFirstGroup(Group group) {
        return (group.getSortOrder() == 0);
    }

    private boolean isFirstTask(Task task) {
        return (task.getSortOrder() == 0);
    }

    /**
     * The eye and star icons reflect the task's current flags. The toggles change this same Task
     * object and call notifyDataSetChanged, so this method redraws the icons.
     */
    private View createTaskRow(ManageCategoryItem item, int position, ViewGroup parent) {
        Task task = (Task) item.value;
        View row = inflater.inflate(R.layout.manage_category_listview_task_row, parent, false);

        View btnEdit = row.findViewById(R.id.edit);
        BulletView bullet = (BulletView) row.findViewById(R.id.bullet);
        TextView name = (TextView) row.findViewById(R.id.name);
        ImageButton btnEye = (ImageButton) row.findViewById(R.id.eye);
        ImageButton btnStar = (ImageButton) row.findViewById(R.id.star);
        View btnDelete = row.findViewById(R.id.delete);

        bullet.setColor(task.getColor());
        name.setText(task.getName());

        btnEye.setImageResource(task.getHidden() == YesNoSwitch.YES ? R.drawable.ic_eye_off : R.drawable.ic_eye_on);
        btnStar.setImageResource(task.getFavorite() == YesNoFlag.YES ? R.drawable.ic_star_on : R.drawable.ic_star_off);

        btnEdit.setTag(position);
        btnEye.setTag(position);
        btnStar.setTag(position);
        btnDelete.setTag(position);

        btnEdit.setOnClickListener(this);
        btnEye.setOnClickListener(this);
        btnStar.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        return row;
    }

    /**
     * Add rows hold the parent, a Category for GROUP_ADD and a Group for TASK_ADD, so the dialog
     * receives the id of the container the new entry goes into. Other row types do nothing here.
     */
    private void onAddClicked(int position) {
        Tracker t = ((Analytics) activity.getApplication()).getTracker();
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        switch (item.type) {
            case GROUP_ADD:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("group_add")
                        .build());
                startDialog(((Category) item.value).getId(), position, 18);
                break;

            case TASK_ADD:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("task_add")
                        .build());
                startDialog(((Group) item.value).getId(), position, 19);
                break;
        }
    }

    /**
     * Mirror of moveGroupUp toward the end, for example from sort order 0 to 1. The down arrow is
     * disabled on the last group, which bounds index plus one.
     */
    private void moveGroupDown(ManageCategoryItem item) {
        Group group = (Group) item.value;

        int index = group.getSortOrder();
        GroupManager.getInstance(activity).moveGroup(group.getId(), index, index + 1);
        replaceItems(activity.loadItems());
    }

    /**
     * A group is last when its sort order equals its category's group count minus one. For
     * example, with three groups at orders 0, 1 and 2, the group at 2 is last.
     */
    private boolean isLastGroup(Group group) {
        int groupCount = activity.groupCache.getGroupsForCategory(group.getCategoryId()).size();

        return (group.getSortOrder() == (groupCount - 1));
    }

    /**
     * Same rule as isLastGroup, but it counts the tasks in the task's own group through the task
     * store.
     */
    private boolean isLastTask(Task task) {
        int taskCount = activity.taskStore.getTasksInGroup(task.getGroupId()).size();

        return (task.getSortOrder() == (taskCount - 1));
    }

    /**
     * The value of this row is the Category that a new group would belong to, and its type picks
     * the same background the group rows use.
     */
    private View createGroupAddRow(ManageCategoryItem item, int position, ViewGroup parent) {
        Category category = (Category) item.value;
        View row = inflater.inflate(R.layout.manage_category_listview_group_add_row, parent, false);

        View background = row.findViewById(R.id.background);
        View btnAdd = row.findViewById(R.id.add);

        if (category.getType() == CategoryType.STUDY) {
            background.setBackgroundColor(0xFFE2F4FB);
        } else {
            background.setBackgroundColor(0xFFFFE4E4);
        }

        btnAdd.setTag(position);
        btnAdd.setOnClickListener(this);
        return row;
    }

    /**
     * Edit opens dialog 14 for a group or 15 for a task, passing that entry's own id; other row
     * types do nothing.
     */
    private void onEditClicked(int position) {
        Tracker t = ((Analytics) activity.getApplication()).getTracker();
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        switch (item.type) {
            case GROUP:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("group_edit")
                        .build());
                startDialog(((Group) item.value).getId(), position, 14);
                break;

            case TASK:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("task_edit")
                        .build());
                startDialog(((Task) item.value).getId(), position, 15);
                break;
        }
    }

    /**
     * Same flow as moveGroupUp for a task within its group, reloading the list so neighbouring
     * task rows pick up their new sort orders.
     */
    private void moveTaskUp(ManageCategoryItem item) {
        Task task = (Task) item.value;

        int index = task.getSortOrder();
        TaskManager.getInstance(getContext()).moveTask(task.getId(), index, index - 1);
        replaceItems(activity.loadItems());
    }

    private View createGroupMoveRow(ManageCategoryItem item, int position, ViewGroup parent) {
        View row = inflater.inflate(R.layout.manage_category_listview_group_move_row, parent, false);
        View background = row.findViewById(R.id.background);
        BulletView bullet = (BulletView) row.findViewById(R.id.bullet);
        TextView name = (TextView) row.findViewById(R.id.name);
        ImageButton btnUp = (ImageButton) row.findViewById(R.id.up);
        ImageButton btnDown = (ImageButton) row.findViewById(R.id.down);

        Group group = (Group) item.value;
        Category category = activity.categoryCache.getCategory(group.getCategoryId());
        if (category.getType() == CategoryType.STUDY) {
            background.setBackgroundColor(0xFFE2F4FB);
        } else {
            background.setBackgroundColor(0xFFFFE4E4);
        }

        bullet.setColor(group.getColor());
        name.setText(group.getName());

        btnUp.setTag(position);
        btnDown.setTag(position);

        // The first and last groups get a disabled arrow with a separate drawable, so a move can't
        // be started past either end.
        if (isFirstGroup(group)) {
            btnUp.setImageResource(R.drawable.ic_up_d);
            btnUp.setEnabled(false);
        } else {
            btnUp.setImageResource(R.drawable.ic_up_n);
            btnUp.setEnabled(true);
        }


        if (isLastGroup(group)) {
            btnDown.setImageResource(R.drawable.ic_down_d);
            btnDown.setEnabled(false);
        } else {
            btnDown.setImageResource(R.drawable.ic_down_n);
            btnDown.setEnabled(true);
        }

        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        return row;
    }

    /**
     * Nothing is removed here; it opens dialog 16 for a group or 17 for a task with the entry's id
     * and position, and removeItem drops a row separately.
     */
    private void onDeleteClicked(int position) {
        Tracker t = ((Analytics) activity.getApplication()).getTracker();
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        switch (item.type) {
            case GROUP:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("group_delete")
                        .build());
                startDialog(((Group) item.value).getId(), position, 16);
                break;

            case TASK:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("task_delete")
                        .build());
                startDialog(((Task) item.value).getId(), position, 17);
                break;
        }
    }

    /**
     * Same as moveTaskUp toward the end, for example from sort order 1 to 2.
     */
    private void moveTaskDown(ManageCategoryItem item) {
        Task task = (Task) item.value;

        int index = task.getSortOrder();
        TaskManager.getInstance(getContext()).moveTask(task.getId(), index, index + 1);
        replaceItems(activity.loadItems());
    }

    /**
     * Unlike group move rows, task move rows have no background view; the arrows follow the same
     * first and last rule on task sort order.
     */
    private View createTaskMoveRow(ManageCategoryItem item, int position, ViewGroup parent) {
        Task task = (Task) item.value;
        View row = inflater.inflate(R.layout.manage_category_listview_task_move_row, parent, false);

        BulletView bullet = (BulletView) row.findViewById(R.id.bullet);
        TextView name = (TextView) row.findViewById(R.id.name);
        ImageButton btnUp = (ImageButton) row.findViewById(R.id.up);
        ImageButton btnDown = (ImageButton) row.findViewById(R.id.down);

        bullet.setColor(task.getColor());
        name.setText(task.getName());

        btnUp.setTag(position);
        btnDown.setTag(position);

        if (isFirstTask(task)) {
            btnUp.setImageResource(R.drawable.ic_up_d);
            btnUp.setEnabled(false);
        } else {
            btnUp.setImageResource(R.drawable.ic_up_n);
            btnUp.setEnabled(true);
        }


        if (isLastTask(task)) {
            btnDown.setImageResource(R.drawable.ic_down_d);
            btnDown.setEnabled(false);
        } else {
            btnDown.setImageResource(R.drawable.ic_down_n);
            btnDown.setEnabled(true);
        }

        btnUp.setOnClickListener(this);
        btnDown.setOnClickListener(this);
        return row;
    }

    /**
     * Only TASK rows toggle, and a tag on any other row type is ignored. The new value is computed
     * first, so the analytics label records the state being switched to.
     */
    private void toggleVisibility(int position) {
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        if (item.type == RowType.TASK) {
            Task task = (Task) item.value;
            YesNoSwitch hidden = task.getHidden().negate();
            Tracker t = ((Analytics) activity.getApplication()).getTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("category")
                    .setAction("hide_toggle")
                    .setLabel(hidden.toString())
                    .build());

            // The Task is changed in place and saved, then the list is redrawn, so createTaskRow
            // shows the new eye icon without reloading items.
            task.setHidden(hidden);
            TaskManager.getInstance(getContext()).saveTask(task);
            notifyDataSetChanged();
        }
    }

    /**
     * Same sequence as toggleVisibility, applied to the favourite flag and the star icon.
     */
    private void toggleFavorite(int position) {
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        if (item.type == RowType.TASK) {
            Task task = (Task) item.value;
            YesNoFlag favorite = task.getFavorite().negate();
            Tracker t = ((Analytics) activity.getApplication()).getTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory("category")
                    .setAction("favorite_toggle")
                    .setLabel(favorite.toString())
                    .build());

            task.setFavorite(favorite);
            TaskManager.getInstance(getContext()).saveTask(task);
            notifyDataSetChanged();
        }
    }

    /**
     * Each move has already replaced the items, and the following notifyDataSetChanged makes the
     * list view rebind to the reloaded contents.
     */
    private void onUpClicked(int position) {
        Tracker t = ((Analytics) activity.getApplication()).getTracker();
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        switch (item.type) {
            case GROUP_MOVE:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("group_up")
                        .build());
                moveGroupUp(item);
                notifyDataSetChanged();
                break;

            case TASK_MOVE:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("task_up")
                        .build());
                moveTaskUp(item);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Mirror of onUpClicked that uses the down moves for group and task move rows.
     */
    private void onDownClicked(int position) {
        Tracker t = ((Analytics) activity.getApplication()).getTracker();
        ManageCategoryItem item = (ManageCategoryItem) items.get(position);

        switch (item.type) {
            case GROUP_MOVE:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("group_down")
                        .build());
                moveGroupDown(item);
                notifyDataSetChanged();
                break;

            case TASK_MOVE:
                t.send(new HitBuilders.EventBuilder()
                        .setCategory("category")
                        .setAction("task_down")
                        .build());
                moveTaskDown(item);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Removes the object found at position through ArrayAdapter.remove, which works on the shared
     * list; when the list is null, nothing happens.
     */
    public void removeItem(int position) {
        if (items != null) {
            remove(items.get(position));
        }
    }

    /**
     * Clears and refills the existing list instead of assigning a new one, so the superclass keeps
     * seeing current contents. It doesn't notify, which is why the move handlers call
     * notifyDataSetChanged afterwards.
     */
    public void replaceItems(ArrayList items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * Inflates a fresh row on each call instead of reusing convertView, since the six row types
     * use different layouts. If a row builder throws IllegalStateException, the stack trace is
     * printed and the incoming convertView is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items != null) {
            ManageCategoryItem item = (ManageCategoryItem) items.get(position);

            if (item != null) {
                try {
                    switch (item.type) {
                        case GROUP:
                            convertView = createGroupRow(item, position, parent);
                            break;

                        case TASK:
                            convertView = createTaskRow(item, position, parent);
                            break;

                        case GROUP_ADD:
                            convertView = createGroupAddRow(item, position, parent);
                            break;

                        case TASK_ADD:
                            convertView = createTaskAddRow(position, parent);
                            break;

                        case GROUP_MOVE:
                            convertView = createGroupMoveRow(item, position, parent);
                            break;

                        case TASK_MOVE:
                            convertView = createTaskMoveRow(item, position, parent);
                            break;
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Each clickable view gets its position tag in a row builder, and the range check skips
        // any click whose position falls outside the current list.
        Integer value = (Integer) view.getTag();
        int position = value.intValue();

        if (position >= 0 && position < items.size()) {
            switch (view.getId()) {
                case R.id.add:
                    onAddClicked(position);
                    break;

                case R.id.edit:
                    onEditClicked(position);
                    break;

                case R.id.delete:
                    onDeleteClicked(position);
                    break;

                case R.id.eye:
                    toggleVisibility(position);
                    break;

                case R.id.star:
                    toggleFavorite(position);
                    break;

                case R.id.up:
                    onUpClicked(position);
                    break;

                case R.id.down:
                    onDownClicked(position);
                    break;

                // Any other view id that reaches this listener throws, so a new row button must
                // also be added to this switch.
                default:
                    throw new IllegalArgumentException("No event handlers for view id: " + view.getId());
            }
        }
    }
}
