package com.briberix.apps.s3.widget;

import android.view.View;

public interface ItemClickListener {
	/**
	 * Reports a click on an item in a wheel column, together with its value.
	 */
	void onItemClick(View parent, int wheelId, int column, int item, long value);
}
