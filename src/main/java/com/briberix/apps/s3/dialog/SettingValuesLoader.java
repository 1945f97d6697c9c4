/*
 * Loads a setting's option strings off the main thread and keeps them, so a restart delivers the
 * cached array without reading it again. Results pass through setValues, which drops them after a
 * reset and delivers them only while the loader is started. onReset cancels any load and clears
 * the cache, so the next start reads again.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.briberix.apps.s3.setting.SettingOption;

public class SettingValuesLoader extends AsyncTaskLoader {
    private String[] cachedValues;
    private SettingOption setting;

    public SettingValuesLoader(Context context, SettingOption setting) {
        super(context);
        this.setting = setting;
    }

    public void setValues(String[] values) {
        if (!isReset()) {
            cachedValues = values;
            if (isStarted()) super.deliverResult(values);
        }
    }

    @Override
    public void deliverResult(Object values) {
        setValues((String[]) values);
    }

    @Override
    public Object loadInBackground() {
        return readValues();
    }

    public String[] readValues() {
        return setting.getOptions();
    }

    @Override
    protected void onStartLoading() {
        if (cachedValues == null) forceLoad();
        else setValues(cachedValues);
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        cachedValues = null;
    }
}
