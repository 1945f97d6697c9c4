/*
 * Renders the ListRow items of a SelectTaskDialog and turns a tap on a task row into an action.
 * getView picks a layout by row type. Task and frequent rows store the task id as a Long tag on
 * their background view and register this adapter as its click listener. onClick reads that tag
 * back and acts in one of two ways: when the owner was opened from a widget it binds the task to
 * that widget, and otherwise it starts or reassigns a record through RecordWriter. The dialog
 * closes in both cases. The owner fields read here are filled by its constructor and setupView
 * before the list is shown.
 */
package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briberix.apps.s3.activity.FullscreenActivity;
import com.briberix.apps.s3.appwidget.OneTaskAppWidgetProvider;
import com.briberix.apps.s3.appwidget.TaskIndividualAppWidgetProvider;
import com.briberix.apps.s3.appwidget.TaskIndividualSmallAppWidgetProvider;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.sc.R;

import java.io.IOException;
import java.util.ArrayList;

class SelectTaskAdapter extends ArrayAdapter implements View.OnClickListener {
    final SelectTaskDialog owner;
    private ArrayList items;
    private LayoutInflater inflater;

    public SelectTaskAdapter(SelectTaskDialog dialog, Context context, int layout, ArrayList items) {
        super(context, layout, items);
        owner = dialog;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    private View inflateGroupRow(ListRow row, ViewGroup parent) {
        View view = inflater.inflate(R.layout.select_listview_group_title_row, parent, false);
        LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
        BulletView bullet = (BulletView) view.findViewById(R.id.bullet);
        TextView name = (TextView) view.findViewById(R.id.name);
        // STUDY gets one background colour, and every other category type shares the second.
        if (row.category == CategoryType.STUDY) background.setBackgroundColor(-1903365);
        else background.setBackgroundColor(-6940);
        // The cast holds because buildRows puts a Group in every GROUP_ROW.
        com.briberix.apps.s3.data.Group group = (com.briberix.apps.s3.data.Group) row.payload;
        bullet.setColor(group.getColor());
        name.setText(group.getName());
        return view;
    }

    private void sendMoveToLastBroadcast() {
        // Only the action is set, and LocalBroadcastManager delivers it only to receivers
        // registered in this app's process.
        Intent intent = new Intent("local.action.MOVE_TO_LAST");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * The widget path only stores and draws the choice; it writes no record through RecordWriter.
     */
    private void applySelectionToWidget(long taskId) {
        Context context = owner.getContext();
        saveWidgetTask(context, taskId);
        refreshWidgets(context, taskId);
        setWidgetResult(context);
    }

    private void setWidgetResult(Context context) {
        Intent intent = new Intent();
        // The context must be an Activity, or the cast throws.
        intent.putExtra("appWidgetId", owner.appWidgetId);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
    }

    private void saveWidgetTask(Context context, long taskId) {
        AppPrefs configPref = AppPrefs.getInstance(context);
        configPref.setAppWidgetValue(owner.appWidgetId, taskId);
    }

    private View inflateTaskRow(ListRow row, ViewGroup parent) {
        View view = inflater.inflate(R.layout.select_listview_task_row, parent, false);
        RelativeLayout background = (RelativeLayout) view.findViewById(R.id.background);
        BulletView bullet = (BulletView) view.findViewById(R.id.task_bullet);
        TextView name = (TextView) view.findViewById(R.id.task_name);
        View selected = view.findViewById(R.id.selected);
        com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) row.payload;
        // onClick reads this tag back, so it must stay a Long holding the task id.
        background.setTag(Long.valueOf(task.getId()));
        background.setOnClickListener(this);
        bullet.setColor(task.getColor());
        name.setText(task.getName());
        // INVISIBLE keeps the marker's space, so names stay aligned.
        if (task.getId() == owner.currentTaskId) selected.setVisibility(View.VISIBLE);
        else selected.setVisibility(View.INVISIBLE);
        return view;
    }

    private void applyTaskAction(long taskId) {
        RecordWriter recordWriter = RecordWriter.getInstance(getContext());
        // Both ids must be non-zero to edit an existing record item. For example, itemId 5 with
        // currentTaskId 0 falls through to the recording branch below.
        if (owner.itemId != 0L && owner.currentTaskId != 0L) {
            // Choosing the task that is already assigned changes nothing.
            if (owner.currentTaskId != taskId)
                recordWriter.assignTask(owner.itemId, taskId);
        } else {
            // A zero beginTime starts recording now. Otherwise a record is started with the given
            // begin and end times.
            if (owner.beginTime == 0L) {
                try {
                    recordWriter.startRecording(taskId);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure the method returns early and skips the broadcast and the
                    // fullscreen screen, but onClick still closes the dialog.
                    return;
                }
                sendMoveToLastBroadcast();
            } else {
                try {
                    recordWriter.start(taskId, owner.beginTime, owner.endTime);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The fullscreen screen is requested only when no end time was passed in, whether
            // recording started now or at beginTime.
            if (owner.endTime == 0L)
                FullscreenActivity.startIfAllowed(getContext(), taskId);
        }
    }

    private void refreshWidgets(Context context, long taskId) {
        // All three providers are updated with the same widget id; nothing here chooses one by the
        // widget's kind.
        TaskIndividualAppWidgetProvider.updateWidget(context, owner.appWidgetId, taskId);
        TaskIndividualSmallAppWidgetProvider.updateWidget(context, owner.appWidgetId, taskId);
        OneTaskAppWidgetProvider.updateWidget(context, owner.appWidgetId, taskId);
    }

    private View inflateFrequentRow(ListRow row, ViewGroup parent) {
        View view = inflater.inflate(R.layout.select_listview_frequent_row, parent, false);
        View background = view.findViewById(R.id.background);
        BulletView bullet = (BulletView) view.findViewById(R.id.task_bullet);
        TextView name = (TextView) view.findViewById(R.id.task_label);
        TextView groupName = (TextView) view.findViewById(R.id.group_name);
        View categoryColor = view.findViewById(R.id.category_bullet);
        com.briberix.apps.s3.data.Task task = (com.briberix.apps.s3.data.Task) row.payload;
        // The group is looked up from the cache so that its name and colour can be shown beside
        // the task.
        com.briberix.apps.s3.data.Group group = owner.groupCache.getGroup(task.getGroupId());
        background.setTag(Long.valueOf(task.getId()));
        background.setOnClickListener(this);
        bullet.setColor(task.getColor());
        name.setText(task.getName());
        groupName.setTextColor(group.getColor());
        groupName.setText("(" + group.getName() + ")");
        // This is the same two-colour choice as the group headers, applied to the small category
        // marker.
        if (row.category == CategoryType.STUDY) categoryColor.setBackgroundColor(-1903365);
        else categoryColor.setBackgroundColor(-6940);
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListRow row = (ListRow) items.get(position);
        if (row != null)
            try {
                if (row.rowType == RowType.GROUP_ROW) view = inflateGroupRow(row, parent);
                else if (row.rowType == RowType.TASK_ROW) view = inflateTaskRow(row, parent);
                else if (row.rowType == RowType.FREQUENT_ROW || row.rowType == RowType.FAVORITE_ROW)
                    view = inflateFrequentRow(row, parent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the row background views registered in inflateTaskRow and inflateFrequentRow reach
        // an action.
        if (v.getId() == R.id.background) {
            long taskId = ((Long) v.getTag()).longValue();
            if (owner.fromWidget) applySelectionToWidget(taskId);
            else applyTaskAction(taskId);
            // Runs after either path, including when applyTaskAction returned early after an
            // IOException.
            owner.closeActivity();
        }
    }
}
