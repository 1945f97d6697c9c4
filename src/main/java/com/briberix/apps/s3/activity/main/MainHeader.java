/*
 * Builds the header view placed on top of a ListView of time records, with a study/etc total
 * display, two category buttons and a three-button control strip whose icons follow the recorder's
 * play state. setCursor or refresh recomputes the totals for the window [beginTime, endTime] by
 * walking every cursor row through task, group and category lookups, and then redraws the buttons.
 * Between recomputes, refreshTimer adds the time elapsed since that recompute to whichever total
 * the running record belongs to, so the display ticks without a requery. When the cursor is null
 * or empty, an idle panel shows how long the window has gone unrecorded. Clicks start
 * task-selection dialogs, change the recorder state, or broadcast a request to scroll to the last
 * row.
 */
package com.briberix.apps.s3.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.FullscreenActivity;
import com.briberix.apps.s3.dialog.TaskSelectType;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.widget.IdleView;
import com.briberix.apps.s3.widget.TotalView;
import com.briberix.apps.sc.R;

public final class MainHeader implements View.OnClickListener, View.OnLongClickListener {

    private final Context context;

    /**
     * Shared between updateTotals, which resets and fills it, and refreshTimer, which only reads
     * it to extrapolate the running record.
     */
    private final TotalsAccumulator totals;

    private TotalView totalView;
    private Button studyButton;
    private Button etcButton;
    private ImageButton leftButton; // favorite when stopped, otherwise stop
    private ImageButton middleButton; // fullscreen
    private ImageButton rightButton; // frequent when stopped, otherwise pause or play
    private LinearLayout emptyLayout;
    private IdleView idleView;
    private TextView finishTimeView;

    /**
     * Null until setCursor is called. A null cursor is treated the same as an empty one, which
     * shows the idle panel instead of totals.
     */
    private Cursor cursor;

    /**
     * Window bounds in epoch milliseconds, compared directly against System.currentTimeMillis()
     * and against the record times read from the cursor.
     */
    private final long beginTime;
    private final long endTime;

    private final CategoryCache categoryCache;
    private final GroupCache groupCache;
    private final TaskStore taskStore;
    private final RecordManager recordManager;


    /**
     * The context must be an Activity whose Application is Analytics, because every click handler
     * casts it that way to get the tracker. Totals are not computed here; they stay unset until
     * setCursor or refresh runs.
     */
    public MainHeader(Context context, ListView listView, long beginTime, long endTime) {
        this.context = context;

        // params
        this.beginTime = beginTime;
        this.endTime = endTime;

        // components
        categoryCache = CategoryCache.getInstance(context);
        groupCache = GroupCache.getInstance(context);
        taskStore = TaskStore.getInstance(context);
        recordManager = RecordManager.getInstance(context);
        totals = new TotalsAccumulator();
        cursor = null;

        // Inflating with listView as parent but without attaching gives the view the list's layout
        // params; addHeaderView below does the actual attaching.
        View v = LayoutInflater.from(context).inflate(R.layout.main_listview_header, listView, false);
        totalView = (TotalView) v.findViewById(R.id.totals);
        studyButton = (Button) v.findViewById(R.id.study_button);
        etcButton = (Button) v.findViewById(R.id.etc_button);
        leftButton = (ImageButton) v.findViewById(R.id.left_button);
        middleButton = (ImageButton) v.findViewById(R.id.middle_button);
        rightButton = (ImageButton) v.findViewById(R.id.right_button);
        emptyLayout = (LinearLayout) v.findViewById(R.id.empty);
        idleView = (IdleView) emptyLayout.findViewById(R.id.empty_idle);
        finishTimeView = (TextView) emptyLayout.findViewById(R.id.finish_date_time);

        // listener
        studyButton.setOnClickListener(this);
        etcButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        idleView.setOnClickListener(this);
        studyButton.setOnLongClickListener(this);
        etcButton.setOnLongClickListener(this);

        // Passing false makes the header unselectable, so list item clicks never report it as a
        // row.
        listView.addHeaderView(v, null, false);

        // update ui
        updateButtons();
    }

    /**
     * Opens the category edit dialog with the given operation code. The long-press handlers pass 13
     * and 14.
     */
    private void startCategoryEditDialog(int operation) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 13);
        intent.putExtra("extra_operation", operation);
        context.startActivity(intent);
    }

    /**
     * Starts the task-selection dialog with every task type allowed, prefilled with the window's
     * begin and end.
     */
    private void openAddTaskDialog(long beginTime, long endTime) {

        long finalEndTime;

        // A window end that is still in the future is sent as 0L rather than as a time not yet
        // reached; for example, at 15:00 a window ending at 17:00 sends 0L, while one that ended
        // at 12:00 sends 12:00.
        if (endTime > System.currentTimeMillis()) {
            finalEndTime = 0L;
        } else {
            finalEndTime = endTime;
        }

        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
        intent.putExtra("extra_begin_time", beginTime);
        intent.putExtra("extra_end_time", finalEndTime);
        context.startActivity(intent);
    }

    /**
     * Refreshes button labels and icons from the category cache and the recorder state, with no
     * effect on totals.
     */
    private void updateButtons() {

        // category buttons
        try {
            Category study = categoryCache.findByType(CategoryType.STUDY);
            studyButton.setText(study.getName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            studyButton.setText(CategoryManager.getInstance(context).getDefaultName(CategoryType.STUDY));
        }
        try {
            Category etc = categoryCache.findByType(CategoryType.ETC);
            etcButton.setText(etc.getName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            etcButton.setText(CategoryManager.getInstance(context).getDefaultName(CategoryType.ETC));
        }

        // leftButton / rightButton / middleButton
        if (recordManager.getState() == PlayState.STOPPED) {

            // no playing/paused task
            Drawable favoritesDrawable;
            Drawable frequentDrawable;
            // The overload taking a theme argument is used on API 22 and above, and the older
            // single-argument form otherwise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                favoritesDrawable = context.getResources().getDrawable(R.drawable.ic_favorite, null);
                frequentDrawable = context.getResources().getDrawable(R.drawable.ic_frequent, null);
            } else {
                favoritesDrawable = context.getResources().getDrawable(R.drawable.ic_favorite);
                frequentDrawable = context.getResources().getDrawable(R.drawable.ic_frequent);
            }
            leftButton.setImageDrawable(favoritesDrawable);
            rightButton.setImageDrawable(frequentDrawable);
            middleButton.setVisibility(View.GONE);

        } else {

            Drawable stopDrawable;
            Drawable playDrawable;
            Drawable pauseDrawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                stopDrawable = context.getResources().getDrawable(R.drawable.ic_stop, null);
                playDrawable = context.getResources().getDrawable(R.drawable.ic_play, null);
                pauseDrawable = context.getResources().getDrawable(R.drawable.ic_pause, null);
            } else {
                stopDrawable = context.getResources().getDrawable(R.drawable.ic_stop);
                playDrawable = context.getResources().getDrawable(R.drawable.ic_play);
                pauseDrawable = context.getResources().getDrawable(R.drawable.ic_pause);
            }
            leftButton.setImageDrawable(stopDrawable);
            // The right icon shows the action a press will take: play while paused, pause while
            // playing.
            if (recordManager.getState() == PlayState.PAUSED) {
                // playing has paused
                rightButton.setImageDrawable(playDrawable);
            } else {
                // playing going on
                rightButton.setImageDrawable(pauseDrawable);
            }

            middleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes both totals from every row, clipped to the window [beginTime, endTime]. Example:
     * window 09:00–17:00, a record 08:30 still running at 10:00 counts 09:00–10:00, 60 minutes.
     */
    private void updateTotals() {
        // Read once so every running record, the window clip and the baseline stored for
        // refreshTimer all use the same instant.
        long now = System.currentTimeMillis(); // fix end of time
        totals.studyMillis = 0L;
        totals.etcMillis = 0L;
        if (cursor != null && cursor.getCount() > 0) {

            // have records
            totals.startMillis = now;

            // The position is saved and restored after the walk, so the caller's cursor is left
            // where it was.
            int oldPos = cursor.getPosition();
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by fixed index (1 begin, 2 end, 6 task id), so the cursor's
                    // query must keep this column order.
                    final long beginRecord = cursor.getLong(1);
                    long endRecord = cursor.getLong(2);
                    final long taskId = cursor.getLong(6);

                    // fix to include records between begin and end time
                    long startTime;
                    if (beginRecord < beginTime) {
                        startTime = beginTime;
                    } else {
                        startTime = beginRecord;
                    }

                    // endRecord == 0L while the record is still running
                    if (endRecord == 0L) {
                        endRecord = now;
                    }

                    // fix to include records between begin and end time
                    if (endRecord > this.endTime) {
                        endRecord = this.endTime;
                    }

                    // record time
                    long spentTime = endRecord - startTime;

                    Task task;
                    // When the task, group or category lookup fails, the row is skipped; continue
                    // inside a do-while jumps to the moveToNext condition, so the walk still
                    // advances.
                    try {
                        task = taskStore.getTask(taskId);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        continue;
                    }
                    long groupId = task.getGroupId();

                    Group group;
                    try {
                        group = groupCache.getGroup(groupId);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        continue;
                    }
                    long categoryId = group.getCategoryId();

                    Category category;
                    try {
                        category = categoryCache.getCategory(categoryId);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        continue;
                    }

                    CategoryType type = category.getType();
                    // Only STUDY and ETC are counted; any other category type aborts the whole
                    // recompute with an exception.
                    switch (type) {
                        case STUDY:
                            totals.studyMillis += spentTime;
                            break;
                        case ETC:
                            totals.etcMillis += spentTime;
                            break;
                        default:
                            throw new IllegalArgumentException("WRONG CATEGORY TYPE: " + type);
                    }
                } while (cursor.moveToNext());
            }
            cursor.moveToPosition(oldPos);


            // no empty list
            emptyLayout.setVisibility(View.GONE);
        } else {
            // show finish date/time
            long finishTime;
            // The finish time is the current time capped at the window end; for a 09:00–17:00
            // window viewed at 20:00, it shows 17:00 and an idle duration of 8 hours.
            if (now <= this.endTime) {
                finishTime = now;
            } else {
                finishTime = this.endTime;
            }
            String str = DateFormats.formatDateTime(finishTime);
            finishTimeView.setText(str);

            // show idle time
            idleView.setDuration(finishTime - beginTime);

            // empty list
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Always reached, so an empty list shows both totals as zero after the reset above.
        totalView.setValues(totals.studyMillis, totals.etcMillis);
    }

    /**
     * Opens task selection filtered to the study category; if its id cannot be resolved, no dialog
     * is started.
     */
    private void openStudyCategory() {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.CATEGORY.getValue());

        // category id
        try {
            intent.putExtra("extra_id", categoryCache.getIdByType(CategoryType.STUDY));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        context.startActivity(intent);
    }

    private void openEtcCategory() {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.CATEGORY.getValue());

        // category id
        try {
            intent.putExtra("extra_id", categoryCache.getIdByType(CategoryType.ETC));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Stopped: opens favorites. Otherwise stops the recorder and asks the list to scroll to the
     * last row.
     */
    private void onLeftButtonClick() {
        Tracker tracker = ((Analytics) ((Activity) context).getApplication()).getTracker();

        if (recordManager.getState() == PlayState.STOPPED) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("favorite_press")
                            .build()
            );
            openFavorites();
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("stop_press")
                            .build()
            );
            RecordWriter.getInstance(context).stop();
            // Broadcast after stop so the list can move to the row that stop just changed.
            moveToLast();
        }
    }

    private void openFavorites() {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.FAVORITE.getValue());
        context.startActivity(intent);
    }

    /**
     * Stopped: opens frequent tasks. Playing: pauses. Paused: resumes. Both recorder actions end
     * with the scroll-to-last broadcast.
     */
    private void onRightButtonClick() {
        Tracker tracker = ((Analytics) ((Activity) context).getApplication()).getTracker();
        if (recordManager.getState() == PlayState.STOPPED) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("frequent_press")
                            .build()
            );
            openFrequent();
        } else {
            RecordWriter writer = RecordWriter.getInstance(context);
            if (recordManager.getState() == PlayState.PLAYING) {
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("main")
                                .setAction("pause_press")
                                .build()
                );
                writer.pause();
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("main")
                                .setAction("replay_press")
                                .build()
                );
                writer.resume();
            }
            moveToLast();
        }
    }

    private void openFrequent() {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra("extra_type_value", TaskSelectType.FREQUENT.getValue());
        context.startActivity(intent);
    }

    private void openFullscreen() {
        FullscreenActivity.start(context);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app for this action
     * string get it.
     */
    private void moveToLast() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("local.action.MOVE_TO_LAST"));
    }

    /**
     * Called periodically to tick the display without a requery. It does nothing once the window's
     * end has passed.
     */
    public void refreshTimer() {

        // check if idle time
        final long now = System.currentTimeMillis();
        // After the window end nothing is updated, leaving the totals exactly as the last
        // recompute left them.
        if (now <= endTime) {

            // going
            if (cursor != null && cursor.getCount() != 0) {
                int oldPos = cursor.getPosition();

                if (cursor.moveToFirst()) {

                    // check first task
                    long endRecord = cursor.getLong(2);
                    final long taskId = cursor.getLong(6);

                    // Restored before the lookups so that the early returns below cannot leave the
                    // cursor moved.
                    cursor.moveToPosition(oldPos);
                    if (endRecord == 0L) {
                        Task task;
                        try {
                            task = taskStore.getTask(taskId);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                        long groupId = task.getGroupId();

                        Group group;
                        try {
                            group = groupCache.getGroup(groupId);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                        long categoryId = group.getCategoryId();

                        Category category;
                        try {
                            category = categoryCache.getCategory(categoryId);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }

                        // now playing
                        long duration = now - totals.startMillis;
                        if (category.getType() == CategoryType.STUDY) {
                            totalView.setValues(
                                    duration + totals.studyMillis,
                                    totals.etcMillis
                            );
                        } else {
                            totalView.setValues(
                                    totals.studyMillis,
                                    duration + totals.etcMillis
                            );
                        }
                    }
                } else {
                    cursor.moveToPosition(oldPos);
                }
            } else {
                // update finish time for empty list
                String str = DateFormats.formatDateTime(now);
                finishTimeView.setText(str);

                // update idle time for empty list
                idleView.setDuration(now - beginTime);
            }
        }
    }

    /**
     * Refresh idle, study, and etc to reflect changed data.
     */
    public void setCursor(Cursor cursor) {
        // Stores the new cursor and recomputes immediately, so totals and the idle panel match it
        // before the next tick.
        this.cursor = cursor;
        refresh();
    }

    public void refresh() {
        // Totals come first because they reset the startMillis baseline that refreshTimer
        // extrapolates from.
        updateTotals();
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Fetched before dispatch; a context that is not an Activity with an Analytics application
        // fails here on every click.
        Tracker tracker = ((Analytics) ((Activity) context).getApplication()).getTracker();

        if (id == R.id.study_button) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("study_press")
                            .setLabel("select_task")
                            .build()
            );
            openStudyCategory();

        } else if (id == R.id.etc_button) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("etc_press")
                            .setLabel("select_task")
                            .build()
            );
            openEtcCategory();

        } else if (id == R.id.left_button) {
            onLeftButtonClick();

        } else if (id == R.id.middle_button) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("fullscreen_press")
                            .build()
            );
            openFullscreen();

        } else if (id == R.id.right_button) {
            onRightButtonClick();

        } else if (id == R.id.empty_idle) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("empty_idle_press")
                            .build()
            );
            openAddTaskDialog(beginTime, endTime);

        } else {
            // Every view wired to this listener in the constructor has a branch, so reaching here
            // means a listener was attached to an unexpected view.
            throw new IllegalArgumentException("NO onClick HANDLERS FOR THE VIEW " + v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Tracker tracker = ((Analytics) ((Activity) context).getApplication()).getTracker();

        final int id = v.getId();
        if (id == R.id.study_button) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("study_press")
                            .setLabel("edit_category")
                            .build()
            );
            startCategoryEditDialog(13);
        } else if (id == R.id.etc_button) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("main")
                            .setAction("etc_press")
                            .setLabel("edit_category")
                            .build()
            );
            startCategoryEditDialog(14);
        } else {
            throw new IllegalArgumentException("NO onLongClick HANDLERS FOR THE VIEW " + v);
        }
        // Returning true consumes the long press, so no click event follows it on the same button.
        return true;
    }


}
