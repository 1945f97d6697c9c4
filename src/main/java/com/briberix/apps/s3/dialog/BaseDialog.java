package com.briberix.apps.s3.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.briberix.apps.sc.R;

/**
 * Base for dialogs hosted in an activity: it holds the context and intent and defines hooks with
 * no-op defaults for the layout, setup, activity results and the three button actions. The
 * positive and neutral actions return false unless overridden. closeActivity and isActivityGone
 * cast the context to Activity.
 */
public abstract class BaseDialog {
    private Context context;
    private Intent intent;

    public BaseDialog(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public int getLayoutId() {
        return R.layout.alert_dialog;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setupView(View rootView) {

    }

    protected Context getContext() {
        return this.context;
    }

    public void doNegativeAction() {

    }

    public boolean doNeutralAction() {
        return false;
    }

    public boolean doPositiveAction() {
        return false;
    }

    protected Intent getIntent() {
        return this.intent;
    }

    protected void closeActivity() {
        ((Activity) this.context).finish();
    }

    protected boolean isActivityGone() {
        // From API 17 it checks isDestroyed, before that isFinishing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? ((Activity) this.context).isDestroyed() : ((Activity) this.context).isFinishing();
    }
}
