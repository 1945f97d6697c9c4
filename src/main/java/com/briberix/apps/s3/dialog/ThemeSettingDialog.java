/*
 * A SelectListDialog whose selector field is set to the HolidayCountrySetting singleton; every
 * other behavior comes from the base class.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.setting.HolidayCountrySetting;

public class ThemeSettingDialog extends SelectListDialog {

    public ThemeSettingDialog(Context context, Intent intent) {
        super(context, intent);
        selector = HolidayCountrySetting.getInstance(context);
    }

}
