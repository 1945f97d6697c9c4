/*
 * Stand-in for the Play licensing client's result callback, under the name the code uses:
 * a(int) allow, b(int) refuse, c(int) error.
 */
package com.google.android.a.a;

public interface m {
	void a(int reason);

	void b(int reason);

	void c(int reason);
}
