package com.briberix.apps.s3.widget;

/**
 * Notified with the new index whenever the index changes.
 */
public interface IndexChangeListener {
	public void onIndexChanged(int index);
}
