/*
 * Opens the version dialog from the settings screen and reads the current and latest versions it
 * shows. checkVersion waits for the dialog's fetch to end before a test reads the labels, and each
 * test decides whether an UpdateServer answers the request.
 */
package com.briberix.apps.s3.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briberix.apps.s3.activity.DialogActivity;
import com.briberix.apps.s3.activity.SettingsActivity;
import com.briberix.apps.s3.common.VersionChecker;
import com.briberix.apps.sc.R;

import example.updates.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckDialogTest {

	/** Help › version, then waits for the latest version the dialog's task fetched. */
	private static DialogActivity checkVersion() throws InterruptedException {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The last check is older than the hour VersionChecker keeps it for.
		ReflectionHelpers.setField(VersionChecker.getInstance(settings), "lastCheckTime", 0L);
		settings.findViewById(R.id.version).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		View progress = dialog.findViewById(R.id.latest_version_progress);
		// Idling alone does not finish the fetch, so the loop sleeps 50 ms and idles the main
		// looper up to 100 times, about five seconds, until the progress view is no longer
		// visible.
		for (int i = 0; i < 100 && progress.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return dialog;
	}

	private static String text(DialogActivity dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCurrentAndLatestVersion() throws Exception {
		// Serves this JSON at the given path for the dialog's request; stop() in finally shuts the
		// server even when an assert fails.
		UpdateServer server = new UpdateServer("/version/s3_pg.json",
				"{\"versionCode\":2,\"versionName\":\"1_0_1_G\"}");
		try {
			DialogActivity dialog = checkVersion();
			assertEquals("1_0_0_G", text(dialog, R.id.current_version));
			assertEquals("1_0_1_G", text(dialog, R.id.latest_version));
		} finally {
			server.stop();
		}
	}

	@Test
	public void noAnswerShowsUnknownVersion() throws Exception {
		// With no server answering, the latest version falls back to this placeholder text.
		assertEquals("0.0.0.0_XX", text(checkVersion(), R.id.latest_version));
	}
}
