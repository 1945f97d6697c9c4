/*
 * Market a build targets, chosen from the version name's final letter.
 */
package com.briberix.apps.s3.common;

public enum MarketType {
	NONE, GOOGLE_PLAY_STORE, T_STORE
}
