/*
 * Stand-in for the Play licensing client's obfuscator, under the name the code uses. Nothing is
 * stored, so it keeps nothing.
 */
package com.google.android.a.a;

public class a_2 {
	public a_2(byte[] salt, String packageName, String deviceId) {
	}
}
