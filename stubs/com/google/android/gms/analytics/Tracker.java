/*
 * Stand-in for the analytics client's Tracker (Google Analytics, served by no registry here).
 * Hits are sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void send(Map<String, String> params) {
	}
}
