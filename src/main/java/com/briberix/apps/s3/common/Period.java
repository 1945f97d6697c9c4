/*
 * Maps each period to a fixed int code; fromValue(2) returns MONTH, and any code outside 0 to 3
 * returns null.
 */
package com.briberix.apps.s3.common;

public enum Period {
	
	DAY(0), WEEK(1), MONTH(2), CUSTOM(3);
	
	private int value;
	
	private Period(int value){
		this.value = value;
	}
	
	public static Period fromValue(int value){
		return value == DAY.getValue() ? DAY : 
				value == WEEK.getValue() ? WEEK :
				value == MONTH.getValue() ? MONTH :
				value == CUSTOM.getValue() ? CUSTOM :
				null;
	}
	
	public int getValue(){
		return value;
	}
}
