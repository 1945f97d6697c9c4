/*
 * Shows a full-screen clock for the running recording over the lock screen and keeps the display
 * on. onCreate sets the window flags and binds the views. onResume restores the play/pause icon
 * and the saved brightness and starts a one-second Timer running FullscreenHideTask, which onPause
 * cancels. updateTime splits an elapsed value across six digit views, and postTimeUpdate lets
 * other threads trigger that update on the UI thread. The buttons change a dimming overlay, pause
 * or resume, stop, or close the screen, and the back key is ignored. startIfAllowed opens the
 * screen only when the saved auto-fullscreen setting matches the task's category.
 */
package com.briberix.apps.s3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.briberix.apps.s3.data.Task;
import com.briberix.apps.s3.data.TaskStore;
import com.briberix.apps.s3.setting.RecordingMode;
import com.briberix.apps.sc.R;

import java.util.Timer;

public class FullscreenActivity extends LockBaseActivity implements View.OnClickListener {

    private AppPrefs appPrefs;
    RecordManager recordManager;
    TaskStore taskStore;

    private View filterView;
    private ImageButton playPauseButton;
    private TextView hourTensView;
    private TextView hourOnesView;
    private TextView minTensView;
    private TextView minOnesView;
    private TextView secTensView;
    private TextView secOnesView;
    TextView taskNameView;

    private Timer timer;

    /**
     * Saves the level, then sets a black overlay's alpha to its complement. 50 gives alpha 205,
     * 133 gives 122, and 255 gives 0, a fully clear overlay.
     */
    private void setBrightness(int brightness) {
        appPrefs.setBrightness(brightness);
        filterView.setBackgroundColor(Color.argb(255 - brightness, 0, 0, 0));
    }

    /**
     * Builds one formatter, so the hours, minutes and seconds digits all come from the same value.
     */
    void updateTime(long elapsed) {
        ElapsedTimeFormatter elapsedTime = new ElapsedTimeFormatter(elapsed);
        showHours(elapsedTime);
        showMinutes(elapsedTime);
        showSeconds(elapsedTime);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FullscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Static, so a caller can check the preference and the task's category without an instance.
     * Nothing starts when shouldShowFor returns false.
     */
    public static void startIfAllowed(Context context, long taskId) {
        if (shouldShowFor(context, taskId)) {
            start(context);
        }
    }

    private void showHours(ElapsedTimeFormatter elapsedTime) {
        hourTensView.setText(elapsedTime.getHoursTens());
        hourOnesView.setText(elapsedTime.getHoursOnes());
    }

    /**
     * The icon shows what a tap will do: pause while playing, play while paused. Any other state,
     * such as STOPPED, leaves the current icon in place.
     */
    private void updatePlayIcon(PlayState state) {
        if (state == PlayState.PLAYING) {
            playPauseButton.setImageResource(R.drawable.ic_fullscreen_pause);
        } else if (state == PlayState.PAUSED) {
            playPauseButton.setImageResource(R.drawable.ic_fullscreen_play);
        }
    }

    private static RecordingMode getRecordingFilter(Context context) {
        return RecordingMode.fromValue(AppPrefs.getInstance(context).getAutoFullscreenPos());
    }

    private void showMinutes(ElapsedTimeFormatter elapsedTime) {
        minTensView.setText(elapsedTime.getMinutesTens());
        minOnesView.setText(elapsedTime.getMinutesOnes());
    }

    /**
     * NONE turns the feature off. A STUDY task is rejected under ONLY_ETC_RECORDING, and an ETC
     * task under ONLY_STUDY_RECORDING. Every other pair passes, so a task typed NONE, including
     * one whose lookup failed, is shown under any filter except NONE.
     */
    private static boolean shouldShowFor(Context context, long taskId) {
        RecordingMode filter = getRecordingFilter(context);
        if (filter == RecordingMode.NONE) {
            return false;
        }

        CategoryType taskType = getTaskType(context, taskId);
        if (taskType == CategoryType.STUDY && filter == RecordingMode.ONLY_ETC_RECORDING) {
            // study task while only etc recording is shown
            return false;
        } else if (taskType == CategoryType.ETC && filter == RecordingMode.ONLY_STUDY_RECORDING) {
            // etc task while only study recording is shown
            return false;
        }

        return true;
    }

    /**
     * Any exception from the task, group or category lookup is printed and mapped to NONE.
     */
    private static CategoryType getTaskType(Context context, long taskId) {
        Category category;
        try {
            Task task = TaskStore.getInstance(context).getTask(taskId);
            Group group = GroupCache.getInstance(context).getGroup(task.getGroupId());
            category = CategoryCache.getInstance(context).getCategory(group.getCategoryId());
        } catch (Exception ex) {
            ex.printStackTrace();
            return CategoryType.NONE;
        }
        return category.getType();
    }

    private void showSeconds(ElapsedTimeFormatter elapsedTime) {
        secTensView.setText(elapsedTime.getSecondsTens());
        secOnesView.setText(elapsedTime.getSecondsOnes());
    }

    /**
     * Called before setContentView in onCreate. FULLSCREEN hides the status bar, and the other
     * flags show the window over the lock screen and keep the display on.
     */
    private void setWindowFlags() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
    }

    private void initViews() {
        // Data store related
        appPrefs = AppPrefs.getInstance(this);
        recordManager = RecordManager.getInstance(this);
        taskStore = TaskStore.getInstance(this);

        // Buttons
        findViewById(R.id.bright_low).setOnClickListener(this);
        findViewById(R.id.bright_medium).setOnClickListener(this);
        findViewById(R.id.bright_high).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        playPauseButton = (ImageButton) findViewById(R.id.pause_or_replay);
        playPauseButton.setOnClickListener(this);
        hourTensView = (TextView) findViewById(R.id.hour_10);
        hourOnesView = (TextView) findViewById(R.id.hour_1);
        minTensView = (TextView) findViewById(R.id.min_10);
        minOnesView = (TextView) findViewById(R.id.min_1);
        secTensView = (TextView) findViewById(R.id.sec_10);
        secOnesView = (TextView) findViewById(R.id.sec_1);
        taskNameView = (TextView) findViewById(R.id.task_name);
        filterView = findViewById(R.id.filter);
    }

    /**
     * Runs FullscreenHideTask immediately and then every 1000 ms on the Timer's own thread.
     * stopTimer is the only place this timer is cancelled.
     */
    private void startTimer() {
        timer = new Timer();
        timer.schedule(new FullscreenHideTask(this), 0, 1000);
    }

    /**
     * Views may only be changed on the UI thread, so work on other threads, such as the Timer's,
     * goes through runOnUiThread with an UpdateTimeRunnable.
     */
    final void postTimeUpdate() {
        runOnUiThread(new UpdateTimeRunnable(this));
    }

    /**
     * Nulling the field makes repeated calls, from pausePlayback and then onPause, do nothing
     * extra.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setBrightnessLow() {
        setBrightness(50);
    }

    private void setBrightnessMedium() {
        setBrightness(133);
    }


    private void setBrightnessHigh() {
        setBrightness(255);
    }

    /**
     * Reads the state from RecordManager, not from the icon. Playing pauses and paused resumes.
     * Any other state, such as STOPPED, closes the screen.
     */
    private void togglePlayback() {
        PlayState state = recordManager.getState();
        if (state == PlayState.PLAYING) {
            pausePlayback();
        } else if (state == PlayState.PAUSED) {
            resumePlayback();
        } else {
            finish();
        }
    }

    private void stopPlayback() {
        RecordWriter.getInstance(this).stop();
        finish();
    }

    /**
     * Updates the icon first, then resumes through RecordWriter, then restarts the timer that
     * pausePlayback cancelled.
     */
    private void resumePlayback() {
        updatePlayIcon(PlayState.PLAYING);
        RecordWriter.getInstance(this).resume();
        startTimer();
    }

    /**
     * Mirrors resumePlayback: the timer stays cancelled while paused and restarts on resume.
     */
    private void pausePlayback() {
        updatePlayIcon(PlayState.PAUSED);
        RecordWriter.getInstance(this).pause();
        stopTimer();
    }

    private void quit() {
        finish();
    }

    /**
     * Back is swallowed. The screen closes only through quit, stop, or play/pause when nothing is
     * playing or paused.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bright_low) {
            setBrightnessLow();
        } else if (viewId == R.id.bright_medium) {
            setBrightnessMedium();
        } else if (viewId == R.id.bright_high) {
            setBrightnessHigh();
        } else if (viewId == R.id.stop) {
            stopPlayback();
        } else if (viewId == R.id.pause_or_replay) {
            togglePlayback();
        } else if (viewId == R.id.quit) {
            quit();
        } else {
            throw new IllegalArgumentException("NO onClick HANDLERS FOR " + v.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowFlags();
        setContentView(R.layout.activity_fullscreen);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // appPrefs is set in initViews during onCreate, which always runs before
        // onResume.
        int brightness = appPrefs.getBrightness();
        PlayState playState = recordManager.getState();
        updatePlayIcon(playState);
        setBrightness(brightness);
        startTimer();
    }
}
