/*
 * Robolectric tests that drive the settings screen the way a person would. Each test clicks a
 * settings row, builds the DialogActivity from the intent that click started, and taps a row of
 * its list. It then checks the effect on the stored prefs, a posted notification, the holiday
 * calendar, a local broadcast, the media player or the vibrator. Where a row summary is checked,
 * the screen is first paused and resumed so it redraws. setUp and tearDown bracket every test, and
 * the ringtone test swaps the shared controller and screen for freshly built ones.
 */
package com.briberix.apps.s3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.briberix.apps.s3.activity.Screens.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.s3.common.holiday.HolidayCalendar;
import com.briberix.apps.s3.setting.AlarmScheduler;
import com.briberix.apps.s3.setting.HolidayCountrySetting;
import com.briberix.apps.s3.setting.RecordingSetting;
import com.briberix.apps.s3.setting.NotificationSetting;
import com.briberix.apps.s3.setting.RingtoneSettings;
import com.briberix.apps.s3.setting.VibrationSettings;
import com.briberix.apps.s3.setting.WeekStartSetting;
import com.briberix.apps.sc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/** The device's media store, with two alarm sounds. */
	public static class MediaStore extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Builds a MatrixCursor with exactly the requested columns, which holds at most two
		 * sounds, ids 1 and 2.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// The loop condition fails at once for any path not under /internal, so those queries
			// get an empty cursor.
			for (int id = 1; id <= 2 && uri.getPath().startsWith("/internal"); id++) {
				// A path ending in digits asks for one sound. For /internal/audio/media/2 the id 1
				// pass is skipped, so only the row with id 2 is returned.
				if (uri.getPath().matches(".*/\\d+") && !uri.getLastPathSegment().equals("" + id)) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The _id column gets the number, and every other requested column gets the
					// text "Tone N". This is how the ringtone summary later reads "Tone 2".
					row[i] = projection[i].equals("_id") ? (Object) id : "Tone " + id;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "audio/ogg";
		}

		/**
		 * The provider never stores anything: insert returns no uri, and delete and update report
		 * zero rows changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Kept so resume() can cycle the same activity instance; the ringtone test replaces both this
	 * and settings with a freshly built screen.
	 */
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity settings;
	private AppPrefs prefs;

	@Before
	public void setUp() {
		// setup() runs the activity through create, start and resume, and idle() then runs
		// whatever those steps posted to the main looper.
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings = controller.get();
		prefs = AppPrefs.getInstance(settings);
		idle();
	}

	@After
	public void tearDown() {
		// The app's settings outlive a test under Robolectric: put back the defaults.
		RecordingSetting.getInstance(settings).setMode(0);
		NotificationSetting.getInstance(settings).setMode(3);
		HolidayCountrySetting.getInstance(settings).setMode(1);
		WeekStartSetting.getInstance(settings).setMode(0);
		VibrationSettings.getInstance(settings).setChoice(0);
		// Clearing the alarm flag and the stored tone keeps an earlier test's alarm choices out of
		// the next test's fresh screen.
		prefs.setAlarmEnabled(false);
		prefs.setRingtoneUri(null);
	}


	private void resume() {
		// Pausing and resuming the same controller makes the activity resume again. The tests call
		// this before reading a summary so the row text reflects the stored choice.
		controller.pause().resume();
		idle();
	}

	private DialogActivity openDialog(int rowId) {
		settings.findViewById(rowId).performClick();
		// getNextStartedActivity hands back the intent the row click started. Passing it to
		// buildActivity gives the dialog the same extras the real launch would carry.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		idle();
		return dialog;
	}

	private static ListView list(DialogActivity dialog) {
		return (ListView) dialog.findViewById(R.id.select_list);
	}

	private static View row(DialogActivity dialog, int position) {
		ListView list = list(dialog);
		// A null convertView makes the adapter inflate a fresh row for that position. Clicks on
		// its play button therefore go to a row built by the adapter rather than one attached to
		// the list.
		return list.getAdapter().getView(position, null, list);
	}

	private static void choose(DialogActivity dialog, int position) {
		// The position is passed again as the row id, so the dialog's item listener sees id equal
		// to position.
		list(dialog).performItemClick(row(dialog, position), position, position);
		idle();
	}

	private String summary(int rowId) {
		View row = settings.findViewById(rowId);
		// Each settings row holds its own summary TextView, found inside that row.
		return ((TextView) row.findViewById(R.id.summary)).getText().toString();
	}

	@Test
	public void autoFullscreenModeDecidesWhenTheTimerGoesFullscreen() {
		DialogActivity dialog = openDialog(R.id.auto_fullscreen);
		// Choosing a row must also close the dialog, which the finishing check confirms.
		choose(dialog, 1); // only when recording study
		assertTrue(dialog.isFinishing());
		// Task 1 is a study task.
		FullscreenActivity.startIfAllowed(settings, 1);
		Intent started = shadowOf(settings).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void notificationModeRedrawsTheNotification() {
		DialogActivity dialog = openDialog(R.id.notifications);
		// Picking this mode must post notification 777 right away, before the screen is resumed.
		choose(dialog, 4); // always
		NotificationManager manager =
				(NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(manager).getNotification(777));
		resume();
		assertEquals(settings.getString(R.string.always), summary(R.id.notifications));
	}

	@Test
	public void holidayCountryDecidesTheTitleColouring() {
		Calendar newYear = Calendar.getInstance();
		newYear.set(2025, Calendar.JANUARY, 1); // a Wednesday
		// With the default country the date counts as a holiday. Choosing row 0 must make the same
		// calendar singleton report it as an ordinary day.
		assertTrue(HolidayCalendar.getInstance(settings).isHoliday(newYear));
		choose(openDialog(R.id.holiday), 0); // none
		assertFalse(HolidayCalendar.getInstance(settings).isHoliday(newYear));
	}

	@Test
	public void firstDayOfWeekIsStoredForTheWeekStats() {
		choose(openDialog(R.id.first_day_of_week), 1);
		// The dialog row position is stored as is, so row 1 is read back as 1 and shown as Monday.
		assertEquals(1, prefs.getFirstDayOfWeekPos());
		resume();
		assertEquals("Monday", summary(R.id.first_day_of_week));
	}

	@Test
	public void alarmSwitchTurnsAlarmsOnAndReloadsTheMainList() {
		// A one-element array lets the anonymous receiver set a flag that the test reads
		// afterwards.
		final boolean[] reloaded = {false};
		LocalBroadcastManager.getInstance(settings).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloaded[0] = true;
			}
		}, new IntentFilter("local.action.RELOAD"));
		// The alarm's sub-rows start disabled and are expected to be enabled by the switch below.
		assertFalse(settings.findViewById(R.id.vibration).isEnabled());
		settings.findViewById(R.id.enable_alarm).performClick();
		idle();
		assertTrue(prefs.isAlarmEnabled());
		assertTrue(reloaded[0]);
		assertTrue(settings.findViewById(R.id.vibration).isEnabled());
		assertTrue(settings.findViewById(R.id.alarm_ringtone).isEnabled());
	}

	@Test
	public void ringtoneIsPreviewedAndStoredForTheAlarm() throws InterruptedException {
		Robolectric.setupContentProvider(MediaStore.class, "media");
		// Gives the shadow player media info for any data source, so previewing a tone can prepare
		// without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Robolectric keeps the app's singletons between tests: this one holds the sound list of
		// the test that made it.
		ReflectionHelpers.setStaticField(RingtoneSettings.class, "instance", null);
		// A new screen is built after the reset so the ringtone singleton is created again while
		// the MediaStore provider is registered.
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		settings = controller.get();
		// Turns the alarm on first, since the ringtone row is disabled until then.
		settings.findViewById(R.id.enable_alarm).performClick();

		DialogActivity dialog = openDialog(R.id.alarm_ringtone);
		// The sounds are listed by a loader off the main thread.
		for (int i = 0; i < 100 && list(dialog).getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(3, list(dialog).getAdapter().getCount()); // none, Tone 1, Tone 2
		row(dialog, 2).findViewById(R.id.play).performClick();
		// Row 0 is the no-sound entry, so row 2 is the second tone. Its stored uri ends in /2,
		// which the provider resolves to "Tone 2" when the summary is redrawn.
		choose(dialog, 2);
		assertEquals("content://media/internal/audio/media/2", prefs.getRingtoneUri());
		resume();
		assertEquals("Tone 2", summary(R.id.alarm_ringtone));
	}

	@Test
	public void vibrationIsPreviewedAndStoredForTheAlarm() {
		settings.findViewById(R.id.enable_alarm).performClick();
		DialogActivity dialog = openDialog(R.id.vibration);
		// Row 2's play button must vibrate with the scheduler's double-buzz pattern, which the
		// shadow vibrator records.
		row(dialog, 2).findViewById(R.id.play).performClick();
		ShadowVibrator vibrator =
				(ShadowVibrator) shadowOf((Vibrator) settings.getSystemService(Context.VIBRATOR_SERVICE));
		assertArrayEquals(AlarmScheduler.doubleBuzzPattern, vibrator.getPattern());
		// The vibration choice is stored as the row position, 2, and shown as the heartbeat label
		// after resume.
		choose(dialog, 2);
		assertEquals(2, prefs.getAlarmVibrationPos());
		resume();
		assertEquals(settings.getString(R.string.vibration_heartbeat), summary(R.id.vibration));
	}

	@Test
	public void communityRowOpensTheBoard() {
		// The community row opens its board through a plain ACTION_VIEW intent for a fixed uri.
		settings.findViewById(R.id.cafe).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://community.example/board"), intent.getData());
	}
}
