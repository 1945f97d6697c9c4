package com.briberix.apps.s3.widget;

/**
 * Notified with the new count whenever the count changes.
 */
public interface CountChangeListener {
	public void onCountChanged(int count);
}
