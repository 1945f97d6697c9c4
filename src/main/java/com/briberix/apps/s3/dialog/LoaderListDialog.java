/*
 * Shows a list of ringtone setting values produced by a loader, with a non-cancelable progress
 * dialog while it runs. setupView hides the list, attaches an empty adapter and starts loader 0.
 * onCreateLoader shows the progress dialog and returns a SettingValuesLoader, and onLoadFinished
 * passes the resulting strings to showItems. showItems marks the row at the current mode, fills
 * the adapter, sizes the list to its rows and dismisses the progress dialog.
 */
package com.briberix.apps.s3.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briberix.apps.s3.setting.RingtoneSettings;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

public class LoaderListDialog extends SelectStringDialog implements LoaderManager.LoaderCallbacks {
    /**
     * Set to null once dismissed, so later showProgress calls do nothing.
     */
    private ProgressDialog progressDialog;

    public LoaderListDialog(Context context, Intent intent) {
        super(context, intent);
        this.setting = RingtoneSettings.getInstance(context);
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(this.getContext().getString(R.string.loading));
        // Not cancelable, so it stays up until the items arrive.
        this.progressDialog.setCancelable(false);
    }

    private ArrayList buildItems(String[] options) {
        // The row at the setting's current mode index is marked as selected.
        int selectedIndex = this.setting.getMode();
        ArrayList<StringChoice> items = new ArrayList<>(options.length);
        for (int i = 0; i < options.length; i++) {
            String option = options[i];
            items.add(new StringChoice(this, option, i == selectedIndex));
        }

        return items;
    }

    public void showItems(Loader loader, String[] items) {
        // The list was hidden in setupView until items arrive.
        this.listView.setVisibility(View.VISIBLE);
        ArrayList<StringChoice> choices = this.buildItems(items);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // addAll exists from API 11; older versions add the rows one at a time.
            this.adapter.addAll(choices);
        } else {
            for (StringChoice choice : choices) {
                this.adapter.add(choice);
            }
        }

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.listView.getLayoutParams();
        // Each row counts 50 dp plus 1 px, rounded to the nearest pixel. Example: four rows at
        // density 2 give 4 × 101 = 404 px.
        layoutParams.height = (int) (choices.size() * (1 + 50 * this.listView.getResources().getDisplayMetrics().density) + .5f);
        this.listView.setLayoutParams(layoutParams);
        this.hideProgress();
    }

    @Override
    public void setupView(View rootView) {
        this.listView = (ListView) rootView.findViewById(R.id.select_list);
        this.listView.setVisibility(View.GONE);
        ArrayList items = new ArrayList();
        this.adapter = new SelectStringAdapter(this, this.getContext(), 0, items);
        this.listView.setAdapter(this.adapter);
        View emptyView = rootView.findViewById(R.id.empty);
        this.listView.setEmptyView(emptyView);
        this.listView.setOnItemClickListener(this);
        ((FragmentActivity) this.getContext()).getSupportLoaderManager().initLoader(0, null, this);
    }

    protected void showProgress() {
        if (this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        this.showProgress();
        return new SettingValuesLoader(this.getContext(), this.setting);
    }

    @Override
    public void onLoadFinished(Loader loader, Object object) {
        this.showItems(loader, (String[]) object);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }
}
