/*
 * Base for a preference-backed setting with a numbered list of choices. It holds the context and
 * the shared AppPrefs, while subclasses supply the labels and read and write the chosen code.
 * formatString fills the single format argument of a string resource.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;

import com.briberix.apps.s3.common.AppPrefs;

public abstract class SettingItem {
    private Context context;
    private AppPrefs prefs;

    protected SettingItem(Context context) {
        this.context = context;
        this.prefs = AppPrefs.getInstance(context);
    }

    protected String formatString(int id, String arg) {
        return String.format(context.getString(id), arg);
    }

    public abstract void setMode(int mode);
    public abstract String[] getOptions();
    public abstract int getMode();

    protected Context getContext() {
        return context;
    }

    protected AppPrefs getPrefs() {
        return prefs;
    }
}
