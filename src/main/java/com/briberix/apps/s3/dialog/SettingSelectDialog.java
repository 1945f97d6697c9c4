/*
 * Binds SelectListDialog to the RecordingSetting instance, whose options and mode the list shows
 * and changes.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.setting.RecordingSetting;

public class SettingSelectDialog extends SelectListDialog {
    public SettingSelectDialog(Context context, Intent intent) {
        super(context, intent);
        this.selector = RecordingSetting.getInstance(context);
    }
}
