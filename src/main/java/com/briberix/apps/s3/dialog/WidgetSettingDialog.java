/*
 * A SelectListDialog that only assigns its inherited selector in the constructor and takes every
 * other behavior from the base class.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.setting.NotificationSetting;

public class WidgetSettingDialog extends SelectListDialog {

    public WidgetSettingDialog(Context context, Intent intent) {
        super(context, intent);
        // This dialog's selector is NotificationSetting.
        selector = NotificationSetting.getInstance(context);
    }

}
