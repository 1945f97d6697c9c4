/*
 * Handles results reported to a LicenseActivity. Method a stores the license. Method b shows the
 * dont_allow toast and finishes the activity. Method c shows application_error formatted with the
 * reason code and finishes the activity. Both b and c do nothing if the activity is already
 * finishing.
 */
package com.briberix.apps.s3.activity;

import com.briberix.apps.sc.R;

class LicenseResultCallback implements com.google.android.a.a.m {
	final LicenseActivity activity;

	LicenseResultCallback(LicenseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void a(int reasonCode)
	{
		activity.storeLicense();
		if (activity.isFinishing()) {
			return;
		}
	}

	@Override
	public void b(int reasonCode)
	{
		if (activity.isFinishing()) {
			return;
		}
		activity.showToast(R.string.dont_allow);
		activity.finish();
	}

	@Override
	public void c(int reasonCode)
	{
		if (activity.isFinishing()) {
			return;
		}
		String toast = String.format(activity.getString(R.string.application_error), reasonCode);
		activity.showToast(toast);
		activity.finish();
	}
}
