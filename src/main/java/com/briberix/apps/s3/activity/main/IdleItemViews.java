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

/**
 * Holds one row's views and no logic. Every field starts null until the code that inflates the row
 * assigns it.
 */
class IdleItemViews {

    View rootView;

    IdleView idleMainView;
    IdleView idleSecondaryView;
    TextView statusLabel;
    BulletView bulletView;
    TaskIconView taskIconView;
    TextView titleView;
    TaskSumView taskSumView;
    DayGoalView dayGoalView;
    ImageButton moreButton;

    View bottomArea;
    TimeCircleView timeCircleView;
    TextView percentLabel;
    TextView sumLabel;
    TextView timeLabel;
    TextView countLabel;
    TextView nameLabel;
    LevelGoalView levelGoalView;
    TextView detailLabel;
    View progressArea;
    ImageView progressIcon;
    TextView progressLabel;
    TextView progressValue;
    ImageButton deleteButton;
    ImageButton editButton;
    TextView remainLabel;
    TextView remainValue;
    TextView startLabel;
    TextView endLabel;
    View taskArea;
    View levelArea;
    View dayArea;
    View timeArea;
    View moreArea;
    View levelContainer;
    View dayContainer;
    TextView levelLabel;
    TextView dayLabel;
    TextView levelValue;
}
