/*
 * Shows a full-screen alert over the lock screen with how long the current session has run,
 * rounded down to whole alarm cycles. onCreate wakes the screen, registers a receiver for the
 * DATA_CHANGED broadcast, schedules a one-shot AlarmFinishTask 30 seconds out, and then fills the
 * views from the last session and its task, group and category. If the session is missing or
 * stopped, or its task has no alarm cycle, the activity closes itself. The buttons open the main
 * screen, stop or pause the recording, or dismiss the alert. onDestroy cancels the alarm
 * notification, the receiver and the timer.
 */
package com.briberix.apps.s3.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briberix.apps.s3.common.ElapsedTimeFormatter;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.GroupCache;
import com.briberix.apps.s3.data.PlayState;
import com.briberix.apps.s3.data.RecordManager;
import com.briberix.apps.s3.data.RecordWriter;
import com.briberix.apps.s3.data.Session;
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.notification.AlarmNotifier;
import com.briberix.apps.sc.R;

import java.util.Timer;

public class AlarmAlertActivity extends AppCompatActivity implements View.OnClickListener {

    private Timer timer;
    /**
     * Created with the activity and registered in onCreate. unregisterDataReceiver sets it to
     * null, so the receiver is unregistered at most once.
     */
    private BroadcastReceiver dataChangedReceiver = new DataChangedReceiver(this);

    /**
     * NEW_TASK lets a caller that is not an activity start this screen. CLEAR_TOP removes any
     * activities stacked above an existing instance in its task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AlarmAlertActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * isInteractive exists from API 20 (KITKAT_WATCH), and older versions fall back to the
     * deprecated isScreenOn. Either way, true means the display is off.
     */
    private boolean isScreenOff() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return !pm.isInteractive();
        }
        return !pm.isScreenOn();
    }

    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter("briberix.action.DATA_CHANGED");
        registerReceiver(dataChangedReceiver, intentFilter);
    }

    /**
     * Makes a fresh Timer on each call. cancelTimer in onDestroy is what drops a pending
     * AlarmFinishTask if the alert closes before 30000 ms pass.
     */
    private void scheduleTimeout() {
        timer = new Timer();
        timer.schedule(new AlarmFinishTask(this), 30000L);
    }

    /**
     * Throws IllegalStateException when there is nothing to show. onCreate catches that and
     * finishes, so callers need not check first.
     */
    private void showCurrentTask() {
        // check current task
        Session last = RecordManager.getInstance(this).getLast();
        if (last == null || last.getState() == PlayState.STOPPED) {
            throw new IllegalStateException("LAST ITEM IS NULL OR STOPPED!");
        }

        // get alarm cycle
        Task task = TaskStore.getInstance(this).getTask(last.getTaskId());
        long alarmCycle = task.getAlarmCycle();
        // A zero cycle would make the division below throw ArithmeticException, so it is rejected
        // here with its own message.
        if (alarmCycle == 0) {
            throw new IllegalStateException("ALARM CYCLE IS 0!");
        }

        // get group and category info
        Group group = GroupCache.getInstance(this).getGroup(task.getGroupId());
        Category category = CategoryCache.getInstance(this).getCategory(group.getCategoryId());

        // adjust background
        LinearLayout top = (LinearLayout) findViewById(R.id.background_top);
        LinearLayout bottom = (LinearLayout) findViewById(R.id.background_bottom);
        int bgResId;
        // Both halves of the layout get the same drawable. A NONE category, or any type not
        // listed, gets the plain widget background.
        switch (category.getType()) {
            case STUDY:
                bgResId = R.drawable.bg_widget_study_dark;
                break;
            case ETC:
                bgResId = R.drawable.bg_widget_etc_dark;
                break;
            case NONE:
            default:
                bgResId = R.drawable.bg_widget;
                break;
        }
        top.setBackgroundResource(bgResId);
        bottom.setBackgroundResource(bgResId);

        // show group name and task name
        ((TextView)findViewById(R.id.group_name)).setText("(" + group.getName() + ")");
        ((TextView) findViewById(R.id.task_name)).setText(task.getName());

        // show elapsed time, rounded down to a whole number of alarm cycles
        TextView elapsedView = (TextView) findViewById(R.id.elapsed);
        long elapsed = RecordManager.getInstance(this).getElapsed();
        // Integer division floors. With elapsed 130 and a cycle of 30, nth is 4 and the shown
        // value is 120, the last cycle boundary reached.
        long nth = elapsed / alarmCycle;
        elapsed = nth * alarmCycle;
        ElapsedTimeFormatter etf = new ElapsedTimeFormatter(elapsed);
        int hour = etf.getHours();
        int min = etf.getMinutes();
        // Seconds are never shown. Zero minutes picks the hours-only string, even when hours are
        // also 0. Zero hours with nonzero minutes picks the minutes-only string. Otherwise both
        // are shown; for example, 1 hour 30 minutes uses hour_min_elapsed with (1, 30).
        int resId =
                (min == 0) ? R.string.hour_elapsed :
                        (hour == 0) ? R.string.min_elapsed : R.string.hour_min_elapsed;
        String elapsedStr = (min == 0) ? getString(resId, hour) :
                (hour == 0) ? getString(resId, min) : getString(resId, hour, min);
        elapsedView.setText(elapsedStr);

        // register onClickListener
        findViewById(R.id.sc_home).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.pause).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
    }

    /**
     * The null check plus the reset make a second call do nothing. This avoids the
     * IllegalArgumentException that unregisterReceiver throws for a receiver that is not
     * registered.
     */
    private void unregisterDataReceiver() {
        if (dataChangedReceiver != null) {
            unregisterReceiver(dataChangedReceiver);
            dataChangedReceiver = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void goToMain() {
        MainActivity.start(this);
        finish();
    }

    private void stopTask() {
        RecordWriter.getInstance(this).stop();
    }

    private void pauseTask() {
        RecordWriter.getInstance(this).pause();
    }

    private void quit() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only home and quit close the alert. Stop and pause hand the change to RecordWriter and
        // leave this screen open.
        if (v.getId() == R.id.sc_home) {
            goToMain();
        } else if (v.getId() == R.id.stop) { // stop task
            stopTask();
        } else if (v.getId() == R.id.pause) { // pause task
            pauseTask();
        } else if (v.getId() == R.id.quit) { // quit
            quit();
        } else {
            throw new IllegalArgumentException("NO onClick EVENT HANDLERS FOR THE VIEW " + v);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wallpaper flag is added only when the display is off at the moment the alert is
        // created.
        if (isScreenOff()) {
            // show wallpaper behind the alert while the screen is off
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }

        // Wake the screen, keep it on and show over the lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_alarm_alert);

        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.hide();

        // Both are set up before showCurrentTask. If it fails and finish() runs, onDestroy still
        // finds a registered receiver to unregister and a timer to cancel.
        registerDataReceiver();
        scheduleTimeout();

        // Any exception from showCurrentTask is printed, and the activity ends instead of
        // crashing.
        try {
            showCurrentTask();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlarmNotifier.cancelNotification(this);
        unregisterDataReceiver();
        cancelTimer();
    }

}
