/*
 * Shows the installed version name at once and the latest version name when a background
 * LatestVersionTask finishes. setupView stores the root view, fills in the current version and
 * starts the task. The task later calls showLatestVersion, which hides the progress indicator and
 * sets the text.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.common.VersionChecker;
import com.briberix.apps.sc.R;

public class VersionCheckDialog extends BaseDialog {
    private View rootView;

    /**
     * Package-private so LatestVersionTask can use it from its background thread.
     */
    VersionChecker versionChecker;

    public VersionCheckDialog(Context context, Intent intent) {
        super(context, intent);
        this.versionChecker = VersionChecker.getInstance(context);
    }

    void showLatestVersion(String version) {
        this.rootView.findViewById(R.id.latest_version_progress).setVisibility(View.GONE);
        ((TextView) this.rootView.findViewById(R.id.latest_version)).setText(version);
    }

    private void showCurrentVersion() {
        ((TextView) this.rootView.findViewById(R.id.current_version)).setText(this.versionChecker.getVersionName());
    }

    private void fetchLatestVersion() {
        new LatestVersionTask(this).execute(new Void[0]);
    }

    @Override
    public int getLayoutId() {
        return R.layout.alert_dialog_version;
    }

    @Override
    public void setupView(View view) {
        // Stored before the task starts, since showLatestVersion looks up views through it.
        this.rootView = view;
        showCurrentVersion();
        fetchLatestVersion();
    }
}
