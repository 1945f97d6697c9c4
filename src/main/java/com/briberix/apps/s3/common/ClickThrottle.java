package com.briberix.apps.s3.common;

import java.util.Calendar;

public final class ClickThrottle {

	/**
	 * Zero means no action was recorded, so isThrottled() is false right after reset().
	 */
	private static long lastTime = 0;
	
	private static final long THRESHOLD = 1000;
	
	public synchronized static void recordClick(){
		lastTime = now();
	}
	
	public static void reset(){
		lastTime = 0;
	}
	
	/**
	 * True within 1000 ms after recordClick(). A wall clock moved backwards also gives true.
	 */
	public static boolean isThrottled(){
		return (now() - lastTime) < THRESHOLD;
	}
	
	private static long now(){
		return Calendar.getInstance().getTimeInMillis();
	}
}
