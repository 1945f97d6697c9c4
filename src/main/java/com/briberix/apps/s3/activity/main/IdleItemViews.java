/*
 * Bundles references to the views of one list row so they are looked up once and then reused. It
 * has no logic and no constructor, and its package-private fields stay null until code elsewhere
 * in the package assigns them.
 */
package com.briberix.apps.s3.activity.main;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.briberix.apps.s3.widget.BulletView;
import com.briberix.apps.s3.widget.DayGoalView;
import com.briberix.apps.s3.widget.IdleView;
import com.briberix.apps.s3.widget.LevelGoalView;
import com.briberix.apps.s3.widget.TaskIconView;
import com.briberix.apps.s3.widget.TaskSumView;
import com.briberix.apps.s3.widget.TimeCircleView;

class IdleItemViews {

    View finishTimeArea;

    IdleView bottomIdleView;
    IdleView topIdleView;
    TextView groupNameView;
    BulletView bulletView;
    TaskIconView taskIconView;
    TextView finishTimeView;
    TaskSumView taskSumView;
    DayGoalView dayGoalView;
    ImageButton alarmButton;

    /**
     * Fields prefixed collapsed pair by name with unprefixed ones such as memoView, deleteButton
     * and beginView, giving one set for collapsedArea and one for expandedArea.
     */
    View collapsedDeleteButton;
    TimeCircleView timeCircleView;
    TextView memoView;
    TextView collapsedMemoView;
    TextView collapsedEndView;
    TextView taskNameView;
    TextView totalHourMinView;
    LevelGoalView levelGoalView;
    TextView totalSecView;
    View alarmArea;
    ImageView alarmIcon;
    TextView alarmHourMinView;
    TextView alarmSecView;
    ImageButton collapsedMemoButton;
    ImageButton memoButton;
    TextView beginView;
    TextView endView;
    TextView durationHourMinView;
    TextView durationSecView;
    View changeTaskButton;
    View deleteButton;
    View collapsedArea;
    View splitView;
    View totalDurationArea;
    View categoryBackground;
    View expandedArea;
    TextView collapsedSecView;
    TextView collapsedHourMinView;
    TextView collapsedBeginView;
}
