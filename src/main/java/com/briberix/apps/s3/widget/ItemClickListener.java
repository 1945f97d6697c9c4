package com.briberix.apps.s3.widget;

import android.view.View;

public interface ItemClickListener {
	/**
	 * Reports a click on a day, together with its date in milliseconds.
	 */
	void onItemClick(View parent, int year, int month, int day, long millis);
}
