/*
 * Binds SelectStringDialog to the VibrationSettings instance, assigned to setting in the
 * constructor.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.setting.VibrationSettings;

public class SettingsDialog extends SelectStringDialog {
    public SettingsDialog(Context context, Intent intent) {
        super(context, intent);
        this.setting = VibrationSettings.getInstance(context);
    }
}
