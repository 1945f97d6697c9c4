/*
 * Declares two native methods backed by the s3securerand library, loaded when the class
 * initialises.
 */
package com.briberix.apps.s3.common;

import android.content.Context;

public final class SecureRand {
	
	static{
		System.loadLibrary("s3securerand");
	}
	
	public static native byte [] nextBytes( Context ctx );
	
	public static native int nextInt( Context ctx, long min, long max );
}
