/*
 * Stand-in for the Play licensing client's checker, under the name the code uses. It stands for
 * the licence server, which can't be had here: every check is refused. The answer comes on the
 * main thread, after the caller's onCreate, as the real checker answers later.
 */
package com.google.android.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
	static final int NOT_LICENSED = 0x0231;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public i(Context context, t policy, String publicKey) {
	}

	/** Checks the licence: always refused. */
	public void a(final m callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.b(NOT_LICENSED);
			}
		});
	}

	/** Called from the activity's onDestroy: drops a pending answer. */
	public void a() {
		handler.removeCallbacksAndMessages(null);
	}
}
