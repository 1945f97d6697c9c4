/*
 * Runs the help section of the settings screen with a version row and a community board row. The
 * version row shows the version name reported by the VersionChecker singleton and opens a
 * DialogActivity with an extra id. The board row shows fixed strings and opens a web address
 * through an ACTION_VIEW intent. Rows are bound only when refresh is called.
 */
package com.briberix.apps.s3.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.common.VersionChecker;
import com.briberix.apps.sc.R;

public class HelpSettings extends SettingItemBinder
        implements View.OnClickListener {
    private View helpView;
    private View versionView;
    private View cafeView;

    public HelpSettings(Context context) {
        super(context);
        initViews();
        showTitle();
    }

    private void initViews() {
        Activity activity = getActivity();

        helpView = activity.findViewById(R.id.help);
        versionView = helpView.findViewById(R.id.version);
        versionView.setOnClickListener(this);
        cafeView = helpView.findViewById(R.id.cafe);
        cafeView.setOnClickListener(this);
    }

    private void showTitle() {
        bindSection(helpView, R.string.help);
    }

    private void showVersion() {
        VersionChecker vc = VersionChecker.getInstance(getContext());
        final String summary = vc.getVersionName();
        bindTextItem(versionView, R.string.version, summary);
    }

    private void showCafe() {
        bindStringMoreItem(cafeView, R.string.cafe, R.string.cafe_summary);
    }

    private void openVersionDialog() {
        Intent intent = new Intent(getContext(), DialogActivity.class);
        intent.putExtra("extra_dialog_id", 31);
        getActivity().startActivity(intent);
    }

    private void openCafe() {
        // ACTION_VIEW with a parsed URI lets whichever installed app handles that address open it;
        // if none does, startActivity throws ActivityNotFoundException.
        Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://community.example/board"));
        getContext().startActivity(intent);
    }

    public void refresh() {
        updateViews();
    }

    private void updateViews() {
        showVersion();
        showCafe();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.version:
                openVersionDialog();
                break;

            case R.id.cafe:
                openCafe();
                break;

            default:
                // Only the version and board rows have this listener.
                throw new IllegalArgumentException("no OnClick handler for the view: " + view);
        }
    }
}
