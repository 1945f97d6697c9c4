/*
 * Hosts one of many dialogs inside a plain activity, chosen by the integer extra extra_dialog_id.
 * onCreate hides the action bar and reads the intent. When the launch came from an app widget, it
 * rewrites the extras so the task-selection dialog opens. The switch then builds the matching
 * BaseDialog, and inflateDialogView puts its layout into the scroll area and lets the dialog set
 * up its views. Button handlers forward to the dialog's negative, neutral and positive actions,
 * and a tap outside closes the screen unless the dialog is one of the editing dialogs. The dialog
 * also receives onActivityResult, and a successful action returns the intent with RESULT_OK.
 */
package com.briberix.apps.s3.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ScrollView;

import com.briberix.apps.s3.common.ClickThrottle;
import com.briberix.apps.s3.dialog.AddGroupDialog;
import com.briberix.apps.s3.dialog.AddTaskDialog;
import com.briberix.apps.s3.dialog.AutoBackupDialog;
import com.briberix.apps.s3.dialog.BaseDialog;
import com.briberix.apps.s3.dialog.CategoryEditDialog;
import com.briberix.apps.s3.dialog.ChooseDirDialog;
import com.briberix.apps.s3.dialog.DatePickerDialog;
import com.briberix.apps.s3.dialog.DayStartTimeDialog;
import com.briberix.apps.s3.dialog.DdayCreateDialog;
import com.briberix.apps.s3.dialog.DdayDeleteDialog;
import com.briberix.apps.s3.dialog.DdayEditDialog;
import com.briberix.apps.s3.dialog.DeleteAlarmDialog;
import com.briberix.apps.s3.dialog.DeleteDayGoalDialog;
import com.briberix.apps.s3.dialog.DeleteGoalDialog;
import com.briberix.apps.s3.dialog.DeleteGroupDialog;
import com.briberix.apps.s3.dialog.DeleteMemoDialog;
import com.briberix.apps.s3.dialog.DeleteRecordDialog;
import com.briberix.apps.s3.dialog.DeleteTaskDialog;
import com.briberix.apps.s3.dialog.EditTaskDialog;
import com.briberix.apps.s3.dialog.EditTimeDialog;
import com.briberix.apps.s3.dialog.ExportDialog;
import com.briberix.apps.s3.dialog.GoalEditDialog;
import com.briberix.apps.s3.dialog.GroupEditDialog;
import com.briberix.apps.s3.dialog.ImportDataDialog;
import com.briberix.apps.s3.dialog.InitDataDialog;
import com.briberix.apps.s3.dialog.LoaderListDialog;
import com.briberix.apps.s3.dialog.MemoEditDialog;
import com.briberix.apps.s3.dialog.SelectGroupDialog;
import com.briberix.apps.s3.dialog.SelectTaskDialog;
import com.briberix.apps.s3.dialog.SettingSelectDialog;
import com.briberix.apps.s3.dialog.SettingsDialog;
import com.briberix.apps.s3.dialog.StyleSettingDialog;
import com.briberix.apps.s3.dialog.TaskActionDialog;
import com.briberix.apps.s3.dialog.TaskSelectType;
import com.briberix.apps.s3.dialog.ThemeSettingDialog;
import com.briberix.apps.s3.dialog.VersionCheckDialog;
import com.briberix.apps.s3.dialog.WidgetSettingDialog;
import com.briberix.apps.sc.R;

public class DialogActivity extends LockBaseActivity implements View.OnClickListener{

    private ScrollView scrollArea;
    /**
     * Assigned once in onCreate. Every handler below assumes it is non-null, which holds because
     * an unknown id throws before onCreate ends.
     */
    private BaseDialog dialog;
    /**
     * The launching intent. setDefaultExtras may rewrite it, each dialog is given it, and it is
     * the data returned with RESULT_OK.
     */
    private Intent intent;

    /**
     * App widgets put their id in EXTRA_APPWIDGET_ID. 0 is AppWidgetManager.INVALID_APPWIDGET_ID,
     * so a missing or zero id means the launch did not come from a widget.
     */
    private boolean isFromWidget() {
        Bundle extras = intent.getExtras();
        return extras != null && extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) != 0;
    }

    /**
     * Overwrites whatever dialog id arrived with 11, the SelectTaskDialog case, and requests tasks
     * of every type through TaskSelectType.ALL.
     */
    private void setDefaultExtras() {
        intent.putExtra("extra_dialog_id", 11);
        intent.putExtra(
                "extra_type_value", TaskSelectType.ALL.getValue()
        );
    }

    /**
     * With a non-null root, inflate attaches the layout to scrollArea and returns scrollArea
     * itself. So setupView receives the scroll area that holds the dialog views. A ScrollView
     * accepts only one child, and this runs once, from onCreate.
     */
    protected void inflateDialogView() {
        View dialogView = getLayoutInflater().inflate(dialog.getLayoutId(), scrollArea);
        dialog.setupView(dialogView);
    }

    /**
     * The View parameter matches the signature Android requires for click handlers named in XML
     * layouts. The negative action always closes the screen without setting a result, so the
     * caller sees RESULT_CANCELED.
     */
    public void doNegativeAction(View view) {
        dialog.doNegativeAction();
        finish();
    }

    /**
     * Closes with RESULT_OK only when the dialog returns true. On false the dialog stays open.
     */
    public void doNeutralAction(View view) {
        if (dialog.doNeutralAction()) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Same rule as the neutral action: RESULT_OK and finish only when the dialog returns true.
     */
    public void doPositiveAction(View view) {
        if (dialog.doPositiveAction()) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, to the current dialog to interpret.
        dialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // R.id.outside takes taps around the dialog. For dialogs not in the list below, such a tap
        // finishes the activity with no result. Any other view id throws, since only this view is
        // given this listener here.
        if (v.getId() == R.id.outside) {
            if (dialog instanceof MemoEditDialog ||
                dialog instanceof CategoryEditDialog ||
                dialog instanceof GroupEditDialog ||
                dialog instanceof EditTaskDialog||
                dialog instanceof AddGroupDialog ||
                dialog instanceof AddTaskDialog) {
                // ignore. these dialogs are not closed by an outside click.
            } else {
                finish();
            }
        } else {
            throw new IllegalArgumentException("NO onClick EVENT HANDLERS FOR THE VIEW " + v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.hide();

        scrollArea = (ScrollView) findViewById(R.id.dialog_scroll_area);
        findViewById(R.id.outside).setOnClickListener(this);

        intent = getIntent();
        boolean isFromWidget = isFromWidget();
        if (isFromWidget) {
            // Rewritten before the id is read below, so a widget launch always reaches case 11
            // with isFromWidget true.
            setDefaultExtras();
            ClickThrottle.recordClick();
        }

        // A missing extra yields 0, which matches no case, so the default branch throws
        // IllegalArgumentException.
        int dialogId = intent.getIntExtra("extra_dialog_id", 0);
        switch (dialogId) {

            case 1:
                dialog = new DatePickerDialog(this, intent);
                break;

            case 2:
                dialog = new DeleteRecordDialog(this, intent);
                break;

            case 3:
                dialog = new DeleteMemoDialog(this, intent);
                break;

            case 4:
                dialog = new DeleteDayGoalDialog(this, intent);
                break;

            case 5:
                dialog = new DeleteGoalDialog(this, intent);
                break;

            case 6:
                dialog = new DeleteAlarmDialog(this, intent);
                break;

            case 7:
                dialog = new MemoEditDialog(this, intent);
                break;

            case 8:
                dialog = new GoalEditDialog(this, intent);
                break;

            case 9:
                dialog = new EditTimeDialog(this, intent);
                break;

            case 10:
                dialog = new DayStartTimeDialog(this, intent);
                break;

            case 11:
                // The third argument tells SelectTaskDialog about the widget launch. Only in that
                // case is the outside area made transparent, as case 32 always does.
                if (isFromWidget) {
                    // transparent background
                    findViewById(R.id.outside).setBackgroundColor(Color.TRANSPARENT);
                    dialog = new SelectTaskDialog(this, intent, true);
                } else {
                    dialog = new SelectTaskDialog(this, intent, false);
                }
                break;

            case 12:
                dialog = new SelectGroupDialog(this, intent);
                break;

            case 13:
                dialog = new CategoryEditDialog(this, intent);
                break;

            case 14:
                dialog = new GroupEditDialog(this, intent);
                break;

            case 15:
                dialog = new EditTaskDialog(this, intent);
                break;

            case 16:
                dialog = new DeleteGroupDialog(this, intent);
                break;

            case 17:
                dialog = new DeleteTaskDialog(this, intent);
                break;

            case 18:
                dialog = new AddGroupDialog(this, intent);
                break;

            case 19:
                dialog = new AddTaskDialog(this, intent);
                break;

            case 20:
                dialog = new WidgetSettingDialog(this, intent);
                break;

            case 21:
                dialog = new SettingSelectDialog(this, intent);
                break;

            case 22:
                dialog = new ThemeSettingDialog(this, intent);
                break;

            case 23:
                dialog = new StyleSettingDialog(this, intent);
                break;

            case 24:
                dialog = new ImportDataDialog(this, intent);
                break;

            case 25:
                dialog = new ExportDialog(this, intent);
                break;

            case 26:
                dialog = new SettingsDialog(this, intent);
                break;

            case 27:
                dialog = new LoaderListDialog(this, intent);
                break;

            case 28:
                dialog = new InitDataDialog(this, intent);
                break;

            case 29:
                dialog = new AutoBackupDialog(this, intent);
                break;

            case 30:
                dialog = new ChooseDirDialog(this, intent);
                break;

            case 31:
                dialog = new VersionCheckDialog(this, intent);
                break;

            case 32:
                // transparent background
                findViewById(R.id.outside).setBackgroundColor(Color.TRANSPARENT);
                dialog = new TaskActionDialog(this, intent);
                break;

            case 33:
                dialog = new DdayCreateDialog(this, intent);
                break;

            case 34:
                dialog = new DdayEditDialog(this, intent);
                break;

            case 35:
                dialog = new DdayDeleteDialog(this, intent);
                break;

            default:
                throw new IllegalArgumentException("NO DIALOGS FOR " + dialogId);
        }

        // Must come after the switch, since it reads dialog.getLayoutId().
        inflateDialogView();
    }
}
