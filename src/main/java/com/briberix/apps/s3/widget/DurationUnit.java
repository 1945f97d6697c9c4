/*
 * Pairs HOUR and MINUTE with the suffixes "h" and "m".
 */
package com.briberix.apps.s3.widget;

enum DurationUnit {
	HOUR("h"), MINUTE("m");

	private String suffix;

	DurationUnit(String suffix) {
		this.suffix = suffix;
	}

	public String getSuffix() {
		return suffix;
	}
}
