package com.briberix.apps.s3.widget;

/**
 * Notified with the chosen colour whenever a colour is selected.
 */
public interface CountChangeListener {
	public void onColorSelected(int color);
}
