/*
 * Two display modes, DAY and LEVEL, with no behaviour attached.
 */
package com.briberix.apps.s3.widget;

public enum DisplayMode {
	DAY,

	LEVEL
}
