package com.briberix.apps.s3.setting;

import android.content.Context;

import com.briberix.apps.s3.common.AppPrefs;

/**
 * Like SettingItem, but choices are stored through setChoice and played through previewOption,
 * and there is no formatString helper.
 */
public abstract class SettingOption {
    private Context context;
    private AppPrefs prefs;

    protected SettingOption(Context context) {
        this.context = context;
        this.prefs = AppPrefs.getInstance(context);
    }

    public abstract void setChoice(int choice);
    public abstract void previewOption(int option);
    public abstract String[] getOptions();
    public abstract int getMode();

    protected Context getContext() {
        return context;
    }

    protected AppPrefs getPrefs() {
        return prefs;
    }
}
