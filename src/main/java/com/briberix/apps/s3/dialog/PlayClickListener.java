package com.briberix.apps.s3.dialog;

import android.view.View;

/**
 * Holds the row position from bind time and applies it through previewOption, not setChoice.
 */
class PlayClickListener implements View.OnClickListener {
    final SelectStringAdapter adapter;
    final int position;

    PlayClickListener(SelectStringAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog.setting.previewOption(position);
    }
}
