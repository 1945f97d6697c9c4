/*
 * Offers stop, pause or replay, and optionally a choice of another task, for a recording whose
 * play state and task id come from the intent. A zero play state closes the activity at once. A
 * tap closes the dialog and then calls RecordWriter, or opens the task picker through
 * DialogActivity with the ALL type and the widget flag set.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

public class TaskActionDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private int playStateValue;
    private long taskId;

    public TaskActionDialog(Context context, Intent intent) {
        super(context, intent);
        playStateValue = intent.getIntExtra("extra_type_value", 0);
        taskId = intent.getLongExtra("extra_task_id", 0);
    }

    private ArrayList buildActionLabels() {
        ArrayList items = new ArrayList(2);
        items.add(getContext().getString(R.string.stop));
        // A positive state offers pause and a negative one offers replay, so -1 gives stop and
        // replay.
        if (playStateValue > 0) items.add(getContext().getString(R.string.pause));
        else items.add(getContext().getString(R.string.replay));
        // onItemClick matches positions in this list by index, so any change in order must be made
        // in both places.
        if (taskId != 0L) {
            items.add(getContext().getString(R.string.select_other_task));
        }
        return items;
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_select_listview_dynamic_height;
    }

    @Override
    public void setupView(View view) {
        if (playStateValue == 0) closeActivity();
        else {
            ArrayList actionLabels = buildActionLabels();
            ListView listView = (ListView) view.findViewById(R.id.select_list);
            listView.setAdapter(new TaskActionAdapter(this, getContext(), 0, actionLabels));
            listView.setEmptyView(view.findViewById(R.id.empty));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            // This is the same sizing as SelectStringDialog: each row counts 50 dp plus one pixel,
            // rounded.
            layoutParams.height = (int) ((actionLabels.size() * (1 + (view.getResources().getDisplayMetrics().density * 50F))) + 0.5F);
            listView.setLayoutParams(layoutParams);
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        RecordWriter recordWriter = RecordWriter.getInstance(getContext());
        closeActivity();
        if (position == 0) recordWriter.stop();
        else if (position == 1) {
            // Matches the second label: pause when playing, otherwise resume for the replay entry.
            if (playStateValue > 0) recordWriter.pause();
            else recordWriter.resume();
        } else {
            // Position 2 exists only when taskId is non-zero.
            Intent intent = new Intent(getContext(), DialogActivity.class);
            intent.putExtra("extra_dialog_id", 11);
            intent.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
            intent.putExtra("extra_task_id", taskId);
            intent.putExtra("extra_is_called_from_appwidget", true);
            getContext().startActivity(intent);
        }
    }
}
