/*
 * Fetches the latest version name from the dialog's VersionChecker on a background thread, then
 * passes it to showLatestVersion on the main thread.
 */
package com.briberix.apps.s3.dialog;

import android.os.AsyncTask;

class LatestVersionTask extends AsyncTask {
    final VersionCheckDialog dialog;

    LatestVersionTask(VersionCheckDialog dialog) {
        this.dialog = dialog;
    }

    protected String loadLatestVersion(Void... params) {
        return this.dialog.versionChecker.getLatestVersionName();
    }

    protected void showResult(String version) {
        this.dialog.showLatestVersion(version);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadLatestVersion((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object object) {
        // The background result is the String returned by loadLatestVersion.
        showResult((String) object);
    }
}
