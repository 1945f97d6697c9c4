/*
 * Stand-in for the Play licensing client's policy, under the name the code uses.
 */
package com.google.android.a.a;

import android.content.Context;

public class t {
	public t(Context context, a_2 obfuscator) {
	}
}
