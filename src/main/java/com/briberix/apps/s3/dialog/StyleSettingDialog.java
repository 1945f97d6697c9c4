/*
 * A SelectListDialog whose selector field is set to the WeekStartSetting singleton; every other
 * behavior is inherited.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.setting.WeekStartSetting;

public class StyleSettingDialog extends SelectListDialog {

    public StyleSettingDialog(Context context, Intent intent) {
        super(context, intent);
        selector = WeekStartSetting.getInstance(context);
    }

}
