/*
 * Maps the integer codes 1 and 2 to CIRCLE and RECTANGLE; fromValue throws
 * IllegalArgumentException for any other code.
 */
package com.briberix.apps.s3.widget;

enum BulletType {
	CIRCLE(1), RECTANGLE(2);

	private int value;

	BulletType(int value) {
		this.value = value;
	}

	public static BulletType fromValue(int value) {
		if (value == CIRCLE.value) {
			return CIRCLE;
		} else if (value == RECTANGLE.value) {
			return RECTANGLE;
		} else {
			throw new IllegalArgumentException("NO BULLET TYPES FOR THE VALUE: " + value);
		}
	}
}
