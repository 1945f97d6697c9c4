/*
 * Converts milliseconds to whole days, truncating: 90,000,000 ms gives 1.
 */
package com.briberix.apps.s3.common;

public final class TimeUtils {

	public static int millisToDays(long millis){
		return (int)(millis / 86400000L);
	}
}
