/*
 * Turns a cursor of recorded sessions into list rows for one time range bounded by rangeBegin and
 * rangeEnd, and turns taps on those rows into dialogs, popup menus and record changes. newView
 * inflates a row once, keeps its widgets in an IdleItemViews holder and makes this adapter the
 * click and long-click listener of the active widgets. bindView then reads a Session from the
 * cursor, looks up its task, group and category, and draws the row either expanded or collapsed.
 * Each bind step leaves its data in a widget's tag (a Session, a Task, a boxed id or a cursor
 * position), and the click handlers read that tag back rather than the cursor row. Several helpers
 * step the shared cursor to a neighbouring row and back, so the order of bind steps matters, and
 * the first row's holder is remembered so refreshFirstItem can update its time-dependent values
 * without a full rebind.
 */
package com.briberix.apps.s3.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.briberix.apps.s3.Analytics;
import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.dialog.TaskSelectType;
import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.s3.widget.DayGoalView;
import com.briberix.apps.s3.widget.IdleView;
import com.briberix.apps.s3.widget.LevelGoalView;
import com.briberix.apps.s3.widget.TaskIconView;
import com.briberix.apps.s3.widget.TaskSumView;
import com.briberix.apps.s3.widget.TimeCircleView;
import com.briberix.apps.sc.R;

/**
 * One adapter instance is the click and long-click listener for the widgets of every row; onClick
 * and onLongClick tell the widgets apart by view id and read the row's data from the widget's tag.
 */
public class MainListAdapter extends CursorAdapter implements View.OnClickListener, View.OnLongClickListener {
    private final LayoutInflater inflater;
    private final CategoryCache categoryCache;
    private final GroupCache groupCache;
    private final TaskStore taskStore;
    private final RecordManager recordManager;
    /**
     * Millisecond bounds of the shown range, compared against System.currentTimeMillis() and entry
     * times; the bind steps clip entry times to them.
     */
    final long rangeBegin;
    final long rangeEnd;
    /**
     * The analytics lookups cast this to Activity, so the adapter has to be built with an Activity
     * context or every click throws ClassCastException.
     */
    final Context mContext;

    /**
     * The views of the first row.
     */
    private IdleItemViews currentHolder;

    /**
     * Flags 0 make CursorAdapter neither requery nor register a content observer on its own; the
     * store and cache singletons are fetched once and reused by every bind.
     */
    public MainListAdapter(Context context, Cursor c, long rangeBegin, long rangeEnd) {
        super(context, c, 0);
        this.inflater = LayoutInflater.from(context);
        this.categoryCache = CategoryCache.getInstance(context);
        this.groupCache = GroupCache.getInstance(context);
        this.taskStore = TaskStore.getInstance(context);
        this.recordManager = RecordManager.getInstance(context);
        this.rangeBegin = rangeBegin;
        this.rangeEnd = rangeEnd;
        this.mContext = context;
    }

    /**
     * Returns 0 when start is 0 or not before end. Example: start 1000, end 4000 gives 3000; start
     * 5000, end 4000 gives 0, and start 0 also gives 0.
     */
    private long durationBetween(long start, long end) {
        long duration = 0;
        if (start > 0 && start < end) {
            duration = end - start;
        }
        return duration;
    }

    /**
     * Returns null when index is outside the cursor, such as -1 or the row count. On success the
     * cursor is left at index, not at the position it had before the call.
     */
    private Session readEntryAt(Cursor cursor, int index) {
        Session entry = null;
        if (cursor.moveToPosition(index)) {
            entry = readEntry(cursor);
            cursor.moveToPosition(index);
        }
        return entry;
    }

    /**
     * Only the entry id goes along, as there is no note yet to edit; openEditMemoDialog uses the
     * same dialog id with another operation.
     */
    private void openAddMemoDialog(long id) {
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 7);
        i.putExtra("extra_operation", 1);
        i.putExtra("extra_id", id);
        mContext.startActivity(i);
    }

    /**
     * The tag is the first row's entry, set by bindTopIdle. A PLAYING entry has an end of 0, so
     * durationBetween shows no gap above it and no menu opens.
     */
    private void showTopIdleMenu(View view) {
        Session entry = (Session) view.getTag();
        if (entry != null) {

            if (entry.getState() == PlayState.PLAYING) {
                return;
            }

            PopupMenu popup = new PopupMenu(mContext, view);
            final Menu menu = popup.getMenu();

            // Item ids 1 and 3 match the ids onIdleClick gives the same two strings, while the
            // group id differs; the entry is handed to IdleMenuListener, which acts on the chosen
            // item.
            menu.add(1, 1, 0, R.string.add_task);
            menu.add(1, 3, 1, R.string.merge_into_below);

            popup.show();
            popup.setOnMenuItemClickListener(
                    new IdleMenuListener(
                            this,
                            entry
                    )
            );
        }
    }

    /**
     * The begin time can't be edited when the entry starts before rangeBegin, which bindBeginTime
     * shows clipped; the end time can't be edited when the entry is still running (end 0) or ends
     * after rangeEnd. Any other operation value returns without opening a dialog. Both original
     * times go along with the id.
     */
    private void openTimeDialog(View view, int operation) {
        Session item = (Session) view.getTag();
        if (item != null) {
            // 3: begin time, 4: end time
            if (operation == 3) {
                if (item.getBegin() < rangeBegin) {
                    return;
                }
            } else if (operation == 4) {
                if (item.getEnd() == 0 || item.getEnd() > rangeEnd) {
                    return;
                }
            } else {
                return;
            }
            Intent i = new Intent(mContext, DialogActivity.class);
            i.putExtra("extra_dialog_id", 9);
            i.putExtra("extra_id", item.getId());
            i.putExtra("extra_operation", operation);
            i.putExtra("extra_begin_time", item.getBegin());
            i.putExtra("extra_end_time", item.getEnd());
            mContext.startActivity(i);
        }
    }

    /**
     * The split button of a collapsed row carries its cursor position, so onSplitClick can read
     * this row and the one above it.
     */
    private void tagPosition(IdleItemViews view, Cursor cursor) {
        view.splitView.setTag(cursor.getPosition());
    }

    private void bindExpandedRow(IdleItemViews view, Cursor cursor, Category category, Group group, Task task, Session session) {
        // bindTopIdle, bindAlarm and bindIdle read the cursor position and expect it on this
        // row. bindIdle moves the cursor and puts it back.
        view.expandedArea.setVisibility(View.VISIBLE);
        view.collapsedArea.setVisibility(View.GONE);

        // bindTopIdle sets visibility of the top area itself, so an expanded row at position 0
        // shows it and any other expanded row hides it.
        bindTopIdle(view, cursor, session);
        bindCategory(view, category);
        bindTaskIcon(view, task);
        bindDayGoal(view, task, session);
        bindLevelGoal(view, task, session);
        bindTaskName(view, task);
        bindGroup(view, group);
        bindTaskSum(view, task, session);
        bindAlarm(view, cursor, task);
        bindTotalDuration(view, session);
        bindBeginTime(view, session);
        // The colored variant also sets the end view's tag for openTimeDialog; refreshFirstItem
        // later updates only the text through bindEndTime.
        bindEndTimeColored(view, session);
        bindTimeCircle(view, task, session);
        bindMemo(view, session);
        bindChangeTask(view, session);
        bindAlarmToggle(view, task);
        bindMemoButton(view, session);
        bindDeleteItem(view, session);
        bindIdle(view, cursor, session);
    }

    /**
     * Used for a PAUSED continuation row. The top area is hidden outright because position 0 never
     * reaches this method; the task, group and category found in bindView are not drawn here.
     */
    private void bindCollapsedRow(IdleItemViews view, Cursor cursor, Session session) {
        view.finishTimeArea.setVisibility(View.GONE);
        view.topIdleView.setVisibility(View.GONE);
        view.expandedArea.setVisibility(View.GONE);
        view.collapsedArea.setVisibility(View.VISIBLE);


        bindCollapsedBegin(view, session);
        bindCollapsedEnd(view, session);
        bindCollapsedDuration(view, session);
        bindCollapsedMemo(view, session);
        // Only collapsed rows get a position tag on splitView, since the split button lives in the
        // collapsed area.
        tagPosition(view, cursor);
        bindCollapsedMemoButton(view, session);
        bindCollapsedDeleteItem(view, session);
        bindIdle(view, cursor, session);
    }

    /**
     * Shown only when the alarm preference is on and the task has a non-zero cycle. The first row
     * of a range that has not ended counts down to the next alarm; every other row shows the full
     * cycle with the inactive icon.
     */
    private void bindAlarm(IdleItemViews view, Cursor cursor, Task task) {
        if (isAlarmFeatureOn() && hasAlarm(task)) {
            view.alarmArea.setVisibility(View.VISIBLE);
            long duration = task.getAlarmCycle();
            if (isFirstInRange(cursor)) {
                view.alarmIcon.setImageResource(R.drawable.ic_alarm);
                // Example: a cycle of 1,800,000 ms and an elapsed value of 4,200,000 ms give
                // 4,200,000 % 1,800,000 = 600,000, so 1,200,000 ms are left before the next alarm.
                duration = duration - recordManager.getElapsed() % duration;
            } else {
                view.alarmIcon.setImageResource(R.drawable.ic_inactive_alarm);
            }
            String hm = ElapsedTimeFormatter.formatHm(duration);
            String s = ElapsedTimeFormatter.formatS(duration);
            view.alarmHourMinView.setText(hm);
            view.alarmSecView.setText(s);
            // onAlarmClick and onAlarmLongClick read this task back from the tag.
            view.alarmArea.setTag(task);
        } else {
            view.alarmArea.setVisibility(View.GONE);
        }
    }

    /**
     * STUDY and ETC each get their own background color; every other category type falls through
     * to the third one.
     */
    private void bindCategory(IdleItemViews view, Category category) {
        if (category.getType() == CategoryType.STUDY) {
            view.categoryBackground.setBackgroundColor(0xffe2f4fb);
        } else if (category.getType() == CategoryType.ETC) {
            view.categoryBackground.setBackgroundColor(0xffffe4e4);
        } else {
            view.categoryBackground.setBackgroundColor(0xffe6e6e6);
        }
    }

    private void bindGroup(IdleItemViews view, Group group) {
        view.bulletView.setColor(group.getColor());
        view.groupNameView.setText(group.getName());
    }

    /**
     * Refresh counterpart of bindTopIdle for the first row. It sets the same values but leaves
     * visibility as bindView set it.
     */
    private void bindFinishTime(IdleItemViews view, Session entry) {
        long now = System.currentTimeMillis();
        // Clamping now keeps a range that already ended showing rangeEnd as its finish time, so
        // the idle gap above the first entry stops growing.
        if (now > rangeEnd) {
            now = rangeEnd;
        }
        String s = DateFormats.formatDateTime(now);
        view.finishTimeView.setText(s);
        // The gap runs from the first entry's end to now; a running entry has an end of 0, which
        // durationBetween turns into 0.
        long idleStart = entry.getEnd();
        long idleEnd = now;
        long duration = durationBetween(idleStart, idleEnd);
        view.topIdleView.setDuration(duration);
    }

    private void bindTaskIcon(IdleItemViews view, Task task) {
        view.taskIconView.setTask(task);
        view.taskIconView.setTag(task);
    }

    private void bindDayGoal(IdleItemViews view, Task task, Session session) {
        // compute elapsed time
        long elapsed = recordManager.getAmount(session, rangeBegin, rangeEnd);
        // The day goal view gets the entry's amount inside the range and the task's goal; a goal
        // of 0 later makes onDayGoalClick open the add dialog rather than the edit one.
        long goal = task.getDayGoal();
        view.dayGoalView.setValues(elapsed, goal);
        view.dayGoalView.setTag(task);
    }

    /**
     * Unlike openAddMemoDialog this passes the entry's id with operation 2, for an entry that
     * already has a note.
     */
    private void openEditMemoDialog(Session entry) {
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 7);
        i.putExtra("extra_operation", 2);
        i.putExtra("extra_id", entry.getId());
        mContext.startActivity(i);
    }

    private static boolean isFirstPosition(Cursor cursor) {
        return (cursor.getPosition() == 0);
    }

    /**
     * A row is drawn collapsed when it is PAUSED and the row above has the same task id and
     * affinity. Position 0 never collapses. The cursor is stepped back and forward again so it ends
     * where it started.
     */
    private boolean isPausedStart(Session session, Cursor cursor) {
        if (isFirstPosition(cursor)) {
            return false;
        }

        if (cursor.moveToPrevious()) {
            final Session previous = readEntry(cursor);
            cursor.moveToNext();
            if (previous.getTaskId() != session.getTaskId()
                    || previous.getAffinity() != session.getAffinity()) {
                return false;
            }
        } else {
            cursor.moveToNext();
        }

        // Reached only when the row above shares the task id and affinity, or could not be read;
        // the state alone then decides.
        if (session.getState() == PlayState.PAUSED) {
            return true;
        }
        return false;
    }

    /**
     * Merges entry2 into entry1 only when both have the same task id, otherwise returns false and
     * changes nothing. entry1 takes entry2's begin and gets both notes, entry2's record is deleted
     * and entry1 is written back. Example: entry1 10:00 to 11:00 with note "a" and entry2 09:00 to
     * 09:30 with note "b" give one entry 09:00 to 11:00 with note "a", a newline, then "b".
     */
    boolean mergeEntries(Session entry1, Session entry2) {
        boolean ret = false;

        if (entry1.getTaskId() != entry2.getTaskId()) {
            // cannot merge
        } else {
            // same task: take over the begin time of the other entry.
            entry1.setBegin(entry2.getBegin());

            // The newline goes in only when both notes are non-empty, so merging with an entry
            // without a note adds no blank line; entry1's note always comes first.
            StringBuilder buf = new StringBuilder();
            buf.append(entry1.getNote());
            if ( !TextUtils.isEmpty(entry2.getNote())
                    && !TextUtils.isEmpty(entry1.getNote())) {
                buf.append("\n");
            }
            buf.append(entry2.getNote());
            entry1.setNote(buf.toString());
            // Deletion and update go through the writer singleton, and the cursor reflects them
            // only after it is reloaded.
            RecordWriter writer = RecordWriter.getInstance(mContext);
            // delete the merged entry and update the remaining one.
            writer.deleteRecord(entry2.getId());
            writer.update(entry1);

            ret = true;
        }

        return ret;
    }

    /**
     * A cycle of 0 means no alarm; this check also keeps bindAlarm's modulo from dividing by zero.
     */
    private boolean hasAlarm(Task task) {
        return task.getAlarmCycle() != 0;
    }

    /**
     * Opens the delete dialog for the memo of the entry with this id; reached from a long press on
     * a memo view.
     */
    private void openDeleteMemoDialog(long id) {
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 3);
        i.putExtra("extra_id", id);
        mContext.startActivity(i);
    }

    /**
     * Opens the task picker for a gap from beginTime to endTime, listing every task type.
     */
    void openAddTaskDialog(long beginTime, long endTime) {
        // An end time still in the future is sent as 0, the value rows read as a running entry.
        // Example: for today's range with endTime equal to rangeEnd and now before it, the new
        // entry starts running.
        if (endTime > System.currentTimeMillis()) {
            endTime = 0;
        }
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 11);
        i.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
        i.putExtra("extra_begin_time", beginTime);
        i.putExtra("extra_end_time", endTime);
        mContext.startActivity(i);
    }

    /**
     * Operation 12 with the task id; used both for a tap on the alarm area and for the alarm
     * button when an alarm exists.
     */
    private void openEditAlarmDialog(Task task) {
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 8);
        i.putExtra("extra_operation", 12);
        i.putExtra("extra_id", task.getId());
        mContext.startActivity(i);
    }

    /**
     * The tag is the task set by bindDayGoal.
     */
    private void onDayGoalClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null) {
            Tracker tracker = ((Analytics)((Activity)mContext).getApplication()).getTracker();
            int operation;
            // A goal of 0 picks operation 7 and the add label, any other goal picks operation 10
            // and the edit label; both open the same dialog id with the task id.
            if (task.getDayGoal() == 0) {
                operation = 7;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("day_goal_press")
                        .setLabel("add_day_goal")
                        .build());
            } else {
                operation = 10;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("day_goal_press")
                        .setLabel("edit_day_goal")
                        .build());
            }
            Intent i = new Intent(mContext, DialogActivity.class);
            i.putExtra("extra_dialog_id", 8);
            i.putExtra("extra_operation", operation);
            i.putExtra("extra_id", task.getId());
            mContext.startActivity(i);
        }
    }

    /**
     * Bind the finish time and the idle time above the first entry.
     */
    private void bindTopIdle(IdleItemViews view, Cursor cursor, Session entry) {
        if (isFirstPosition(cursor)) {
            long now = System.currentTimeMillis();
            if (now > rangeEnd) {
                now = rangeEnd;
            }
            String s = DateFormats.formatDateTime(now);
            view.finishTimeView.setText(s);
            // The gap runs from the first entry's end to now. Example: an end of 14:00 and a now
            // of 14:25 give 25 minutes; a running entry, with end 0, gives 0.
            long start = entry.getEnd();
            long end = now;
            long duration = durationBetween(start, end);
            view.topIdleView.setDuration(duration);
            view.finishTimeArea.setVisibility(View.VISIBLE);
            view.topIdleView.setVisibility(View.VISIBLE);
            // showTopIdleMenu reads this entry back and ignores a PLAYING one.
            view.topIdleView.setTag(entry);
        } else {
            view.finishTimeArea.setVisibility(View.GONE);
            view.topIdleView.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh counterpart of bindTotalDuration. It updates the full duration only when
     * totalDurationArea is already shown and never changes its visibility.
     */
    private void bindDurations(IdleItemViews view, Session entry) {
        long start = entry.getBegin();
        long last = entry.getEnd();
        if (last == 0) {
            last = System.currentTimeMillis(); // as now
        }
        if (view.totalDurationArea.isShown()) {
            long duration = last - start;
            view.totalHourMinView.setText(ElapsedTimeFormatter.formatHm(duration));
            view.totalSecView.setText(ElapsedTimeFormatter.formatS(duration));
        }
        // The clipped duration uses the same bounds as bindTotalDuration. Example: a running entry
        // that began at 08:00, viewed at 10:30 in a range from midnight, shows 2 h 30 min.
        if (start < rangeBegin) {
            start = rangeBegin;
        }
        if (last > rangeEnd) {
            last = rangeEnd;
        }
        long duration = last - start;
        view.durationHourMinView.setText(ElapsedTimeFormatter.formatHm(duration));
        view.durationSecView.setText(ElapsedTimeFormatter.formatS(duration));
    }

    /**
     * Bind the task name.
     */
    private void bindTaskName(IdleItemViews view, Task task) {
        view.taskNameView.setText(task.getName());
    }

    /**
     * Unlike bindDayGoal this asks for the amount from 0 to rangeEnd, so it counts everything
     * recorded up to the range's end, not only inside the range.
     */
    private void bindLevelGoal(IdleItemViews view, Task task, Session entry) {
        long elapsed = recordManager.getAmount(entry, 0, rangeEnd);
        long goal = task.getLevelGoal();
        view.levelGoalView.setValues(elapsed, goal);
        view.levelGoalView.setTag(task);
    }

    /**
     * True while the range has not ended, including the exact millisecond of rangeEnd.
     */
    private boolean isBeforeRangeEnd() {
        return System.currentTimeMillis() <= rangeEnd;
    }

    /**
     * Only the top row of a range that is still in progress counts as live; bindAlarm uses this to
     * pick the countdown over the full cycle.
     */
    private boolean isFirstInRange(Cursor cursor) {
        return isBeforeRangeEnd() && isFirstPosition(cursor);
    }

    /**
     * Column order is fixed: 0 id, 1 begin, 2 end, 3 note, 4 play state, 5 affinity, 6 task id.
     * The cursor given to this adapter must project them in this order. bindIdle reads columns 2,
     * 4, 5 and 6 by the same indexes.
     */
    private Session readEntry(Cursor cursor) {
        long id            = cursor.getLong(0);
        long begin         = cursor.getLong(1);
        long end           = cursor.getLong(2);
        String note        = cursor.getString(3);
        final PlayState state  = PlayState.fromValue(cursor.getInt(4));
        final long affinity = cursor.getLong(5);
        final long taskId = cursor.getLong(6);
        return new Session(id, begin, end, note, state, affinity, taskId);
    }

    private void onLevelGoalClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null) {
            Tracker tracker = ((Analytics)((Activity)mContext).getApplication()).getTracker();
            int operation;
            if (task.getLevelGoal() == 0) {
                operation = 8;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("level_goal_press")
                        .setLabel("add_level_goal")
                        .build());
            } else {
                operation = 11;
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("level_goal_press")
                        .setLabel("edit_level_goal")
                        .build());
            }
            Intent i = new Intent(mContext, DialogActivity.class);
            i.putExtra("extra_dialog_id", 8);
            i.putExtra("extra_operation", operation);
            i.putExtra("extra_id", task.getId());
            mContext.startActivity(i);
        }
    }

    /**
     * Shows the idle gap below this entry, treating the next cursor row as the entry that came
     * before it in time. The gap runs from that row's end, or from rangeBegin when there is no
     * next row, to this entry's begin; gaps under one second show as 0. An entry that begins at or
     * before rangeBegin shows a gap of 0.
     */
    private void bindIdle(IdleItemViews view, Cursor cursor, Session entry) {
        long current = entry.getBegin();
        long begin;
        if (current > rangeBegin) {
            begin = rangeBegin;
            // Columns 2, 4, 5 and 6 are read directly by index, with the same meaning as in
            // readEntry, and the cursor steps back to this row before anything else reads it.
            if (cursor.moveToNext()) {
                // idle starts at the end of the next entry
                begin = cursor.getLong(2);
                final PlayState playState = PlayState.fromValue(cursor.getInt(4));
                final long affinity = cursor.getLong(5);
                final long taskId = cursor.getLong(6);
                cursor.moveToPrevious();
                // Hidden when the next row is a PAUSED continuation of the same task id and
                // affinity. isPausedStart collapses that row, so no gap bar is drawn between the
                // two parts.
                if (entry.getTaskId() == taskId
                        && playState == PlayState.PAUSED
                        && affinity == entry.getAffinity()) {
                    view.bottomIdleView.setVisibility(View.GONE);
                } else {
                    view.bottomIdleView.setVisibility(View.VISIBLE);
                }
            } else {
                // A failed moveToNext leaves the cursor after the last row, so moveToPrevious
                // lands back on this row, the last one.
                cursor.moveToPrevious();
                view.bottomIdleView.setVisibility(View.VISIBLE);
            }
            // Example: the next row ends at 09:00:00 and this entry begins at 09:40:00, giving 40
            // minutes; a gap of 600 ms would show as 0.
            long duration = current - begin;
            if (duration < 1000) {
                duration = 0;
            }
            // From here begin holds the gap duration, not a time, and it is what the idle view
            // gets.
            begin = duration;
        } else {
            view.bottomIdleView.setVisibility(View.VISIBLE);
            begin = 0;
        }

        view.bottomIdleView.setDuration(begin);
        // onIdleClick reads this position back to find the rows on both sides of the gap.
        view.bottomIdleView.setTag(cursor.getPosition());
    }

    /**
     * Shows the duration clipped to the range, plus the full duration when clipping changed it.
     * Example: an entry from 23:00 to 01:00 in a range from midnight to midnight has a full
     * duration of 2 h and a clipped one of 1 h, so totalDurationArea is shown. An end of 0 marks a
     * running entry and is read as now.
     */
    private void bindTotalDuration(IdleItemViews view, Session entry) {
        long start = entry.getBegin();
        long last = entry.getEnd();
        if (last == 0) {
            last = System.currentTimeMillis(); // as now
        }
        long duration1 = last - start;
        long start2 = start;
        long last2 = last;
        if (start < rangeBegin) {
            start2 = rangeBegin;
        }
        if (last > rangeEnd) {
            last2 = rangeEnd;
        }
        long duration2 = last2 - start2;
        // The full duration shows only when clipping changed it; the clipped value always goes to
        // the main duration labels, which bindDurations later refreshes.
        if (duration1 != duration2) {
            view.totalHourMinView.setText(ElapsedTimeFormatter.formatHm(duration1));
            view.totalSecView.setText(ElapsedTimeFormatter.formatS(duration1));
            view.totalDurationArea.setVisibility(View.VISIBLE);
        } else {
            view.totalDurationArea.setVisibility(View.GONE);
        }
        view.durationHourMinView.setText(ElapsedTimeFormatter.formatHm(duration2));
        view.durationSecView.setText(ElapsedTimeFormatter.formatS(duration2));
    }

    /**
     * Refresh counterpart of bindAlarm. It relies on bindAlarm showing alarmArea only for tasks
     * with a non-zero cycle, which keeps the modulo below from dividing by zero. Once now has
     * passed rangeEnd the labels are left as they are.
     */
    private void bindAlarmCountdown(IdleItemViews view, Task task) {
        if (!view.alarmArea.isShown()) {
            return;
        }
        if (isBeforeRangeEnd()) {
            long duration = task.getAlarmCycle();
            duration = duration - recordManager.getElapsed() % duration;
            String hm = ElapsedTimeFormatter.formatHm(duration);
            String s = ElapsedTimeFormatter.formatS(duration);
            view.alarmHourMinView.setText(hm);
            view.alarmSecView.setText(s);
        }
    }

    /**
     * A playing session counts up to now, any other session up to its own end, and either end is
     * clipped to rangeEnd before the amount is fetched from rangeBegin.
     */
    private void bindTaskSum(IdleItemViews view, Task task, Session session) {
        long now;
        if (session.getState() == PlayState.PLAYING) {
            now = System.currentTimeMillis();
        } else {
            now = session.getEnd();
        }
        // Example: a session still playing at 00:10 in a range ending at midnight asks for the
        // amount up to midnight, not 00:10.
        long end = now > rangeEnd ? rangeEnd : now;
        long elapsed= recordManager.getAmount(session, rangeBegin, end);
        view.taskSumView.setDurationAndColor(elapsed, task.getColor());
    }

    /**
     * Operation 9 with the task id opens the add-alarm form; onAlarmButtonClick chooses it when
     * the task's cycle is 0.
     */
    private void openAddAlarmDialog(Task task) {
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 8);
        i.putExtra("extra_operation", 9);
        i.putExtra("extra_id", task.getId());
        mContext.startActivity(i);
    }

    /**
     * Read from the preferences on every call, so a changed setting shows at the next bind without
     * recreating the adapter.
     */
    private boolean isAlarmFeatureOn() {
        return AppPrefs.getInstance(mContext).isAlarmEnabled();
    }

    /**
     * A plain tap on the alarm area always goes to the edit dialog, as the area is shown only for
     * tasks with an alarm.
     */
    private void onAlarmClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null) {
            openEditAlarmDialog(task);
        }
    }

    /**
     * Same clipping as bindTotalDuration, but a collapsed row shows only the clipped duration and
     * never the full one.
     */
    private void bindCollapsedDuration(IdleItemViews view, Session entry) {
        long start = entry.getBegin();
        long last = entry.getEnd();
        if (last == 0) {
            last = System.currentTimeMillis(); // as now
        }
        if (start < rangeBegin) {
            start = rangeBegin;
        }
        if (last > rangeEnd) {
            last = rangeEnd;
        }
        long duration = last - start;
        view.collapsedHourMinView.setText(ElapsedTimeFormatter.formatHm(duration));
        view.collapsedSecView.setText(ElapsedTimeFormatter.formatS(duration));
    }

    /**
     * The button's icon shows whether the task has an alarm, and the task tag lets
     * onAlarmButtonClick pick the dialog. With the preference off the button is hidden, as is the
     * alarm area in bindAlarm.
     */
    private void bindAlarmToggle(IdleItemViews view, Task task) {
        if (isAlarmFeatureOn()) {
            if (hasAlarm(task)) {
                view.alarmButton.setImageResource(R.drawable.ic_delete_alarm);
            } else {
                view.alarmButton.setImageResource(R.drawable.ic_add_alarm);
            }
            view.alarmButton.setVisibility(View.VISIBLE);
            view.alarmButton.setTag(task);
        } else {
            view.alarmButton.setVisibility(View.GONE);
        }
    }

    /**
     * The circle gets the entry's interval clipped to the range, with a running entry ending at
     * now, drawn in the task's color.
     */
    private void bindTimeCircle(IdleItemViews view, Task task, Session entry) {
        long start = entry.getBegin();
        long end = entry.getEnd();
        if (end == 0) {
            end = System.currentTimeMillis();
        }
        if (start < rangeBegin) {
            start = rangeBegin;
        }
        if (end > rangeEnd) {
            end = rangeEnd;
        }
        view.timeCircleView.setInterval(task.getColor(), start, end);
    }

    /**
     * Opens the delete dialog for the task's alarm on a long press of the alarm area; it takes
     * only the task id.
     */
    private void openDeleteAlarmDialog(Task task) {
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 6);
        i.putExtra("extra_id", task.getId());
        mContext.startActivity(i);
    }

    private void onMemoClick(View view) {
        Session item = (Session) view.getTag();
        if (item != null) {
            openEditMemoDialog(item);
        }
    }

    /**
     * A begin before rangeBegin is shown as rangeBegin in the grey color, and openTimeDialog then
     * refuses to edit it; a begin inside the range uses the other color.
     */
    private void bindBeginTime(IdleItemViews view, Session entry) {
        long start = entry.getBegin();
        if (start < rangeBegin) {
            start = rangeBegin;
            view.beginView.setTextColor(0xffcccccc);
        } else {
            view.beginView.setTextColor(0xff33b5e5);
        }
        // getTimeFormat follows the device's 12 or 24 hour setting, so only the time of day is
        // shown, not the date.
        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        view.beginView.setText(timeFormat.format(start));
        view.beginView.setTag(entry);
    }

    private void onAlarmButtonClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null) {
            Tracker tracker = ((Analytics)((Activity)mContext).getApplication()).getTracker();
            // With an alarm the edit-alarm dialog opens; without one, the add-alarm dialog.
            if (hasAlarm(task)) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("alarm_press")
                        .setLabel("edit_alarm")
                        .build());
                openEditAlarmDialog(task);
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("alarm_press")
                        .setLabel("add_alarm")
                        .build());
                openAddAlarmDialog(task);
            }
        }
    }
    /**
     * Collapsed counterpart of bindBeginTime with the same clipping and colors, so begin_collapsed
     * taps reach openTimeDialog with the entry as tag.
     */
    private void bindCollapsedBegin(IdleItemViews view, Session entry) {
        long start = entry.getBegin();
        if (start < rangeBegin) {
            start = rangeBegin;
            view.collapsedBeginView.setTextColor(0xffcccccc);
        } else {
            view.collapsedBeginView.setTextColor(0xff33b5e5);
        }

        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        view.collapsedBeginView.setText(timeFormat.format(start));
        view.collapsedBeginView.setTag(entry);
    }

    /**
     * Both this and onAlarmClick read the task that bindAlarm stored on the alarm area.
     */
    private void onAlarmLongClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null) {
            openDeleteAlarmDialog(task);
        }
    }

    /**
     * Sets only the text, leaving the color and tag from bindEndTimeColored; refreshFirstItem uses
     * it to move a running entry's end along with now.
     */
    private void bindEndTime(IdleItemViews view, Session entry) {
        long last = entry.getEnd();
        if (last == 0) {
            last = System.currentTimeMillis(); // as now
        }
        if (last > rangeEnd) {
            last = rangeEnd;
        }
        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        view.endView.setText(timeFormat.format(last));
    }

    /**
     * Opens the same picker as openAddTaskDialog, but with this entry's id and current task id
     * instead of times.
     */
    private void onChangeTaskClick(View view) {
        Session item = (Session) view.getTag();
        if (item != null) {
            Intent i = new Intent(mContext, DialogActivity.class);
            i.putExtra("extra_dialog_id", 11);
            i.putExtra("extra_type_value", TaskSelectType.ALL.getValue());
            i.putExtra("extra_item_id", item.getId());
            i.putExtra("extra_task_id", item.getTaskId());
            mContext.startActivity(i);
        }
    }

    /**
     * A running entry shows now in grey; an end past rangeEnd shows rangeEnd in grey; an end
     * inside the range uses the other color. The grey cases are exactly the ones openTimeDialog
     * refuses to edit.
     */
    private void bindEndTimeColored(IdleItemViews view, Session entry) {
        long last = entry.getEnd();
        if (last == 0) {
            last = System.currentTimeMillis(); // as now
            view.endView.setTextColor(0xffcccccc);
            if (last > rangeEnd) {
                last = rangeEnd;
            }
        } else {
            if (last > rangeEnd) {
                last = rangeEnd;
                view.endView.setTextColor(0xffcccccc);
            } else {
                view.endView.setTextColor(0xff33b5e5);
            }
        }
        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        view.endView.setText(timeFormat.format(last));
        view.endView.setTag(entry);
    }

    private void onMemoButtonClick(View view) {
        Session entry = (Session) view.getTag();
        if (entry != null) {
            Tracker tracker = ((Analytics)((Activity)mContext).getApplication()).getTracker();
            // An empty note opens the add-memo dialog by id; an existing note opens the edit-memo
            // dialog.
            if (TextUtils.isEmpty(entry.getNote())) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("memo_press")
                        .setLabel("add_memo")
                        .build());
                openAddMemoDialog(entry.getId());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("memo_press")
                        .setLabel("edit_memo")
                        .build());
                openEditMemoDialog(entry);
            }
        }
    }

    /**
     * Collapsed counterpart of bindEndTimeColored with the same clipping and color rules.
     */
    private void bindCollapsedEnd(IdleItemViews view, Session entry) {
        long last = entry.getEnd();
        if (last == 0) {
            last = System.currentTimeMillis(); // as now
            view.collapsedEndView.setTextColor(0xffcccccc);
            if (last > rangeEnd) {
                last = rangeEnd;
            }
        } else {
            if (last > rangeEnd) {
                last = rangeEnd;
                view.collapsedEndView.setTextColor(0xffcccccc);
            } else {
                view.collapsedEndView.setTextColor(0xff33b5e5);
            }
        }
        final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        view.collapsedEndView.setText(timeFormat.format(last));
        view.collapsedEndView.setTag(entry);
    }

    /**
     * The tag is the boxed id stored by bindDeleteItem or bindCollapsedDeleteItem; unboxing it
     * here needs that tag to be set before a tap.
     */
    private void onDeleteClick(View view) {
        final long id = (Long) view.getTag();
        Intent i = new Intent(mContext, DialogActivity.class);
        i.putExtra("extra_dialog_id", 2);
        i.putExtra("extra_id", id);
        mContext.startActivity(i);
    }

    /**
     * The tag is set only when the memo is shown, since a hidden memo can't be tapped or
     * long-pressed.
     */
    private void bindMemo(IdleItemViews view, Session entry) {
        String note = entry.getNote();
        if (TextUtils.isEmpty(note)) {
            view.memoView.setVisibility(View.GONE);
        } else {
            view.memoView.setText(note);
            view.memoView.setVisibility(View.VISIBLE);
            view.memoView.setTag(entry);
        }
    }

    /**
     * Reads the collapsed row at the tagged position and the row above it and hands both to
     * switchFrom. Afterwards the cursor is left at the row above.
     */
    private void onSplitClick(View view) {
        final int position = (Integer) view.getTag();
        Session current = readEntryAt(mCursor, position);
        if (current != null) {
            Session above = readEntryAt(mCursor, position - 1);
            if (above != null) {
                RecordWriter.getInstance(mContext).switchFrom(above, current);
            }
        }
    }

    private void bindCollapsedMemo(IdleItemViews view, Session session) {
        String note = session.getNote();
        if (TextUtils.isEmpty(note)) {
            view.collapsedMemoView.setVisibility(View.GONE);
        } else {
            view.collapsedMemoView.setText(note);
            view.collapsedMemoView.setVisibility(View.VISIBLE);
            view.collapsedMemoView.setTag(session);
        }
    }

    /**
     * The position comes from bindIdle's tag; current is the row whose bottom gap was tapped and
     * below is the next cursor row, null for the last one.
     */
    private void onIdleClick(View view) {
        final int position = (Integer) view.getTag();
        Session current = readEntryAt(mCursor, position);
        if (current != null) {
            Session below = readEntryAt(mCursor, position + 1);
            PopupMenu popup = new PopupMenu(mContext, view);
            // For the last row the gap runs from rangeBegin, and items appear only when it is at
            // least 1000 ms, the same threshold under which bindIdle shows 0.
            if (below == null) {
                if (current.getBegin() - rangeBegin >= 1000) {
                    Menu menu = popup.getMenu();
                    menu.add(2, 1, 0, R.string.add_task);
                    menu.add(2, 2, 1, R.string.merge_into_above);
                }
            } else {
                // Example: below ends at 09:00:00.000 and current begins at 09:00:00.500, a 500 ms
                // gap, so the add and merge items are left out.
                if (current.getBegin() - below.getEnd() >= 1000) {
                    Menu menu = popup.getMenu();
                    menu.add(2, 1, 0, R.string.add_task);
                    menu.add(2, 2, 1, R.string.merge_into_above);
                    menu.add(2, 3, 2, R.string.merge_into_below);
                }
                // Merging both sides needs the same task id on both rows, whatever the size of the
                // gap.
                if (current.getTaskId() == below.getTaskId()) {
                    Menu menu = popup.getMenu();
                    menu.add(2, 4, 3, R.string.merge_above_and_below);
                }
            }
            // The popup is shown even when no item was added; the listener gets below, possibly
            // null, and current.
            popup.show();
            popup.setOnMenuItemClickListener(new IdleMergeMenuListener(this, below, current));
        }
    }

    /**
     * The change-task button just carries the entry for onChangeTaskClick.
     */
    private void bindChangeTask(IdleItemViews view, Session entry) {
        view.changeTaskButton.setTag(entry);
    }

    private void onMemoLongClick(View view) {
        Session item = (Session) view.getTag();
        if (item != null) {
            openDeleteMemoDialog(item.getId());
        }
    }

    /**
     * The icon depends on whether the entry has a note, while onMemoButtonClick uses the same test
     * to choose the add or edit dialog.
     */
    private void bindMemoButton(IdleItemViews view, Session entry) {
        if (TextUtils.isEmpty(entry.getNote())) {
            view.memoButton.setImageResource(R.drawable.ic_add_memo);
        } else {
            view.memoButton.setImageResource(R.drawable.ic_delete_memo);
        }
        view.memoButton.setTag(entry);
    }

    /**
     * A long press deletes the day goal only when one is set; with a goal of 0 it does nothing,
     * yet onLongClick still logs the event.
     */
    private void onDayGoalLongClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null && task.getDayGoal() > 0) {
            Intent i = new Intent(mContext, DialogActivity.class);
            i.putExtra("extra_dialog_id", 4);
            i.putExtra("extra_id", task.getId());
            mContext.startActivity(i);
        }
    }

    private void bindCollapsedMemoButton(IdleItemViews view, Session entry) {
        if (TextUtils.isEmpty(entry.getNote())) {
            view.collapsedMemoButton.setImageResource(R.drawable.ic_add_memo);
        } else {
            view.collapsedMemoButton.setImageResource(R.drawable.ic_delete_memo);
        }
        view.collapsedMemoButton.setTag(entry);
    }

    /**
     * Same rule as onDayGoalLongClick for the level goal: only a goal above 0 opens its delete
     * dialog.
     */
    private void onLevelGoalLongClick(View view) {
        Task task = (Task) view.getTag();
        if (task != null && task.getLevelGoal() > 0) {
            Intent i = new Intent(mContext, DialogActivity.class);
            i.putExtra("extra_dialog_id", 5);
            i.putExtra("extra_id", task.getId());
            mContext.startActivity(i);
        }
    }

    /**
     * The boxed id stored here is what onDeleteClick unboxes.
     */
    private void bindDeleteItem(IdleItemViews view, Session entry) {
        view.deleteButton.setTag(entry.getId());
    }

    private void bindCollapsedDeleteItem(IdleItemViews view, Session entry) {
        view.collapsedDeleteButton.setTag(entry.getId());
    }

    /**
     * Update values of the first row.
     */
    public void refreshFirstItem() {
        if (currentHolder != null) {
            // The position is saved first because the first row is read through the adapter's own
            // cursor, which bindView and the click handlers also use.
            int pos = mCursor.getPosition();
            // An empty cursor has no first row, so nothing is updated.
            if (!mCursor.moveToFirst()) {
                return;
            }
            try {
                final Session entry = readEntry(mCursor);
                final Task task = taskStore.getTask(entry.getTaskId());
                // Only values that change over time are updated, with the refresh variants that
                // leave visibility, tags and colors as bindView set them.
                bindFinishTime(currentHolder, entry);
                bindDayGoal(currentHolder, task, entry);
                bindLevelGoal(currentHolder, task, entry);
                bindTaskSum(currentHolder, task, entry);
                bindDurations(currentHolder, entry);
                bindEndTime(currentHolder, entry);
                bindAlarmCountdown(currentHolder, task);
                bindTimeCircle(currentHolder, task, entry);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCursor.moveToPosition(pos);
            }
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // If the task, group or category lookup fails, the row is hidden, so it shows nothing of
        // the entry it showed before. The holder bound at position 0 is kept for refreshFirstItem
        // until it is bound to another row.
        IdleItemViews holder = (IdleItemViews) view.getTag();

        if (holder != null) {
            final Session entry;
            final Task task;
            final Group group;
            final Category category;
            try {
                entry = readEntry(cursor);
                task = taskStore.getTask(entry.getTaskId());
                group = groupCache.getGroup(task.getGroupId());
                category = categoryCache.getCategory(group.getCategoryId());
            } catch (Exception e) {
                e.printStackTrace();
                view.setVisibility(View.GONE);
                return;
            }
            view.setVisibility(View.VISIBLE);

            // Only the holder drawn at position 0 is kept; once a recycled holder is bound to
            // another row it is dropped, so refreshFirstItem never writes to a row now showing
            // another entry.
            if (isFirstPosition(cursor)) {
                currentHolder = holder;
            } else if (currentHolder == holder) {
                currentHolder = null;
            }

            // isPausedStart steps the cursor back and forward again, so the row drawers find it on
            // this row.
            if (isPausedStart(entry, cursor)) {
                bindCollapsedRow(holder, cursor, entry);
            } else {
                bindExpandedRow(holder, cursor, category, group, task, entry);
            }
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot false lets the list attach the row itself while the parent still provides
        // layout params.
        View view = inflater.inflate(R.layout.main_listview_row, parent, false);

        // Every widget is looked up once here; bindView finds them again through the view's tag.
        IdleItemViews holder = new IdleItemViews();
        holder.finishTimeArea = view.findViewById(R.id.finish_date_time_container);
        holder.finishTimeView = (TextView) view.findViewById(R.id.finish_date_time);
        holder.topIdleView = (IdleView) view.findViewById(R.id.top_idle);
        holder.expandedArea = view.findViewById(R.id.expanded_container);
        holder.categoryBackground = view.findViewById(R.id.category_background);
        holder.taskIconView = (TaskIconView) view.findViewById(R.id.task_icon);
        holder.dayGoalView = (DayGoalView) view.findViewById(R.id.day_goal);
        holder.levelGoalView = (LevelGoalView) view.findViewById(R.id.level_goal);
        holder.taskNameView = (TextView) view.findViewById(R.id.task_name);
        holder.bulletView = (BulletView) view.findViewById(R.id.group_bullet);
        holder.groupNameView = (TextView) view.findViewById(R.id.group_name);
        holder.taskSumView = (TaskSumView) view.findViewById(R.id.task_sum);
        holder.totalDurationArea = view.findViewById(R.id.total_duration_container);
        holder.totalHourMinView = (TextView) view.findViewById(R.id.total_duration_hour_min);
        holder.totalSecView = (TextView) view.findViewById(R.id.total_duration_sec);
        holder.alarmArea = view.findViewById(R.id.alarm_container);
        holder.alarmIcon = (ImageView) view.findViewById(R.id.alarm_icon);
        holder.alarmHourMinView = (TextView) view.findViewById(R.id.alarm_hour_min);
        holder.alarmSecView = (TextView) view.findViewById(R.id.alarm_sec);
        holder.durationHourMinView = (TextView) view.findViewById(R.id.duration_hour_min);
        holder.durationSecView = (TextView) view.findViewById(R.id.duration_sec);
        holder.beginView = (TextView) view.findViewById(R.id.begin);
        holder.endView = (TextView) view.findViewById(R.id.end);
        holder.timeCircleView = (TimeCircleView) view.findViewById(R.id.time_circle);
        holder.memoView = (TextView) view.findViewById(R.id.memo);
        holder.alarmButton = (ImageButton) view.findViewById(R.id.add_or_delete_alarm);
        holder.changeTaskButton = view.findViewById(R.id.change_task);
        holder.memoButton = (ImageButton) view.findViewById(R.id.add_or_delete_memo);
        holder.deleteButton = view.findViewById(R.id.delete_item);
        holder.collapsedArea = view.findViewById(R.id.collapsed_container);
        holder.collapsedHourMinView = (TextView) view.findViewById(R.id.duration_hour_min_collapsed);
        holder.collapsedSecView = (TextView) view.findViewById(R.id.duration_sec_collapsed);
        holder.collapsedBeginView = (TextView) view.findViewById(R.id.begin_collapsed);
        holder.collapsedEndView = (TextView) view.findViewById(R.id.end_collapsed);
        holder.collapsedMemoView = (TextView) view.findViewById(R.id.memo_collapsed);
        holder.splitView = view.findViewById(R.id.stop_collapsed);
        holder.collapsedMemoButton = (ImageButton) view.findViewById(R.id.add_or_delete_memo_collapsed);
        holder.collapsedDeleteButton = view.findViewById(R.id.delete_item_collapsed);
        holder.bottomIdleView = (IdleView) view.findViewById(R.id.bottom_idle);

        // Listeners are set once per view, and later binds only change tags, so one handler serves
        // every row the view is recycled for.
        holder.topIdleView.setOnClickListener(this);
        holder.dayGoalView.setOnClickListener(this);
        holder.levelGoalView.setOnClickListener(this);
        holder.alarmArea.setOnClickListener(this);
        holder.beginView.setOnClickListener(this);
        holder.endView.setOnClickListener(this);
        holder.memoView.setOnClickListener(this);
        holder.alarmButton.setOnClickListener(this);
        holder.changeTaskButton.setOnClickListener(this);
        holder.memoButton.setOnClickListener(this);
        holder.deleteButton.setOnClickListener(this);
        holder.bottomIdleView.setOnClickListener(this);
        holder.collapsedBeginView.setOnClickListener(this);
        holder.collapsedEndView.setOnClickListener(this);
        holder.splitView.setOnClickListener(this);
        holder.collapsedMemoView.setOnClickListener(this);
        holder.collapsedMemoButton.setOnClickListener(this);
        holder.collapsedDeleteButton.setOnClickListener(this);

        // Only these five views take long presses; onLongClick ignores other ids.
        holder.dayGoalView.setOnLongClickListener(this);
        holder.levelGoalView.setOnLongClickListener(this);
        holder.alarmArea.setOnLongClickListener(this);
        holder.memoView.setOnLongClickListener(this);
        holder.collapsedMemoView.setOnLongClickListener(this);

        // bindView skips a row whose tag is not this holder.
        view.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The tracker is fetched on every click, which requires the Activity's Application to be
        // an Analytics.
        final Tracker tracker = ((Analytics)((Activity)mContext).getApplication()).getTracker();
        // Some branches log here, while day goal, level goal, alarm button and memo button taps
        // log inside their handlers with add or edit labels.
        switch (view.getId()) {
            case R.id.top_idle:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("idle_press")
                        .build());
                showTopIdleMenu(view);
                break;
            case R.id.day_goal:
                onDayGoalClick(view);
                break;
            case R.id.level_goal:
                onLevelGoalClick(view);
                break;
            case R.id.alarm_container:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("alarm_press")
                        .setLabel("edit_alarm")
                        .build());
                onAlarmClick(view);
                break;
            case R.id.begin:
            case R.id.begin_collapsed:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("begin_time_press")
                        .build());
                openTimeDialog(view, 3);
                break;
            case R.id.end:
            case R.id.end_collapsed:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("end_time_press")
                        .build());
                openTimeDialog(view, 4);
                break;
            case R.id.memo:
            case R.id.memo_collapsed:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("memo_press")
                        .setLabel("edit_memo")
                        .build());
                onMemoClick(view);
                break;
            case R.id.add_or_delete_alarm:
                onAlarmButtonClick(view);
                break;
            case R.id.change_task:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("change_task_press")
                        .build());
                onChangeTaskClick(view);
                break;
            case R.id.add_or_delete_memo:
            case R.id.add_or_delete_memo_collapsed:
                onMemoButtonClick(view);
                break;
            case R.id.delete_item:
            case R.id.delete_item_collapsed:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("item_delete_press")
                        .build());
                onDeleteClick(view);
                break;
            case R.id.stop_collapsed:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("split_press")
                        .build());
                onSplitClick(view);
                break;
            case R.id.bottom_idle:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("idle_press")
                        .build());
                onIdleClick(view);
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final Tracker tracker = ((Analytics)((Activity)mContext).getApplication()).getTracker();
        // Long presses on the memo views open the delete-memo dialog; the others open delete
        // dialogs for the day goal, the level goal or the alarm.
        switch (view.getId()) {
            case R.id.day_goal:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("day_goal_press")
                        .setLabel("delete_day_goal")
                        .build());
                onDayGoalLongClick(view);
                break;
            case R.id.level_goal:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("level_goal_press")
                        .setLabel("delete_level_goal")
                        .build());
                onLevelGoalLongClick(view);
                break;
            case R.id.alarm_container:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("alarm_press")
                        .setLabel("delete_alarm")
                        .build());
                onAlarmLongClick(view);
                break;
            case R.id.memo:
            case R.id.memo_collapsed:
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("main")
                        .setAction("memo_press")
                        .setLabel("delete_memo")
                        .build());
                onMemoLongClick(view);
                break;
        }
        // The long press is consumed, so releasing the touch does not also run the click listener.
        return true;
    }
}
