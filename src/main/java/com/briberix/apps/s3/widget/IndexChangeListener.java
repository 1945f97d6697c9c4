package com.briberix.apps.s3.widget;

/**
 * Notified with the new colour whenever the colour changes.
 */
public interface IndexChangeListener {
	public void onColorChanged(int color);
}
