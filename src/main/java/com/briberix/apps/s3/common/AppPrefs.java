/*
 * Wraps the app's default SharedPreferences in one process-wide instance and offers typed getters
 * and setters for stored settings. Each setting has its own key, or one key per widget id, and a
 * default that is returned while the key is unset. Setters write through apply(), so the in-memory
 * value changes at once and the disk write follows later. The custom start and finish times are
 * cut to day boundaries when stored. Both reads then add the offset from getDayStart(), so those
 * results depend on the hour and minute saved by setDayStart.
 */
package com.briberix.apps.s3.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.util.Calendar;

public final class AppPrefs {

	private SharedPreferences prefs;
	/**
	 * Volatile, so a thread that skips the lock still sees a fully built instance once another
	 * thread has published it.
	 */
	private static volatile AppPrefs instance;
	
	private AppPrefs(Context ctx){
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	/**
	 * Only the Context from the first call is used to open the preferences; later callers get that
	 * same instance whatever Context they pass.
	 */
	public static synchronized AppPrefs getInstance(Context ctx) {
		if (instance == null) {
			synchronized (AppPrefs.class) {
				if (instance == null)
					instance = new AppPrefs(ctx);
			}
		}

		return instance;
	}
	
	/**
	 * Moves the calendar to midnight of its own day, in its own time zone, in place.
	 */
	private void clearTimeOfDay(Calendar c){
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}
	
	/**
	 * Defaults to 5:00 when neither key has been stored.
	 */
	public DayStart getDayStart(){
		
		int startHour = prefs.getInt("pref_day_start_hour", 5),
			startMin  = prefs.getInt("pref_day_start_min", 0);
		
		return new DayStart(startHour, startMin);
	}
	
	public void setBrightness(int bright){
		prefs.edit().putInt("pref_bright", bright).apply();
	}
	
	public void setAppWidgetValue(int appWidgetId, long value){
		// Each widget gets its own key, so widget id 7 is stored under S3_APP_WIDGET_7.
		prefs.edit().putLong("S3_APP_WIDGET_" + appWidgetId, value).apply();
	}
	
	public void setCustomStartTime(long startTimeMillis){
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTimeMillis);
		
		// Stores midnight of the given day, so any time on that day, such as 14:30, is saved as
		// 00:00:00.000.
		clearTimeOfDay(c);
		
		prefs.edit().putLong("pref_custom_start_time", 
				c.getTimeInMillis()).apply();
	}
	
	public void setDayStart(DayStart dayStart){
		prefs.edit().putInt("pref_day_start_hour", dayStart.hour).apply();
		prefs.edit().putInt("pref_day_start_min", dayStart.minute).apply();
	}
	
	public void setLastExternalStoragePath(String path){
		prefs.edit().putString(
				"pref_last_external_storage_path", path).apply();
	}
	
	public void setLockEnabled(boolean enabled){
		prefs.edit().putBoolean("pref_is_lock_enabled", enabled).apply();
	}
	
	public int getBrightness(){
		return prefs.getInt("pref_bright", 255);
	}
	
	public void setStatsDropdownPosition(int position){
		prefs.edit().putInt(
				"pref_stats_dropdownlist_selected_item_position", 
				position).apply();
	}
	
	public void setCustomFinishTime(long endTimeMillis){
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(endTimeMillis);
		
		clearTimeOfDay(c);
		
		// Midnight plus one day minus one millisecond is the last instant of the same day, so
		// 14:30 becomes 23:59:59.999 of that day.
		c.add(Calendar.DATE, 1);
		c.add(Calendar.MILLISECOND, -1);
		
		prefs.edit().putLong("pref_custom_finish_time", 
				c.getTimeInMillis()).apply();
	}
	
	public void setPasscode(String passcode){
		prefs.edit().putString("pref_passcode", passcode).apply();
	}
	
	public void setAlarmEnabled(boolean enabled){
		prefs.edit().putBoolean("pref_is_alarm_enabled", enabled).apply();
	}
	
	public int getStatsDropdownPosition(){
		return prefs.getInt(
				"pref_stats_dropdownlist_selected_item_position", 1);
	}
	
	public void setNotificationPos(int position){
		prefs.edit().putInt("pref_notification_pos", position).apply();
	}
	
	public void setLastAutoBackupTriggeredTime(long time){
		prefs.edit().putLong("pref_last_auto_backup_triggered_time", time).apply();
	}
	
	public void setRingtoneUri(String uri){
		prefs.edit().putString("pref_ringtone_uri", uri).apply();
	}
	
	public long getCustomStartTime(){
		Calendar c = Calendar.getInstance();
		
		clearTimeOfDay(c);
		// With nothing stored, the start defaults to midnight today minus three months.
		c.add(Calendar.MONTH, -3);
		
		// The day-start offset is added on every read, on top of a stored or default value that is
		// itself at midnight.
		return prefs.getLong("pref_custom_start_time", 
				c.getTimeInMillis()) + getDayStart().getOffsetMillis();
	}
	
	public void setAutoFullscreenPos(int position){
		prefs.edit().putInt("pref_auto_fullscreen_pos", position).apply();
	}
	
	public void setAutoBackupPath(String path){
		prefs.edit().putString("pref_auto_backup_path", path).apply();
	}
	
	public long getCustomFinishTime(){
		Calendar c = Calendar.getInstance();
		
		clearTimeOfDay(c);
		// The default finish is the last millisecond of today, built the same way as in
		// setCustomFinishTime.
		c.add(Calendar.DATE, 1);
		c.add(Calendar.MILLISECOND, -1);
		
		return prefs.getLong("pref_custom_finish_time", 
				c.getTimeInMillis()) + getDayStart().getOffsetMillis();
	}
	
	public void setCert(String certB64){
		prefs.edit().putString("pref_cert", certB64).apply();
	}
	
	public void setFirstDayOfWeekPos(int position){
		prefs.edit().putInt("pref_first_day_of_week_pos", position).apply();
	}
	
	public int getNotificationPos(){
		return prefs.getInt("pref_notification_pos", 3);
	}
	
	public void setAlarmVibrationPos(int pos){
		prefs.edit().putInt("pref_alarm_vibration_pos", pos).apply();
	}
	
	public int getAutoFullscreenPos(){
		return prefs.getInt("pref_auto_fullscreen_pos", 0);
	}
	
	public void setAutoBackupType(int type){
		prefs.edit().putInt("pref_auto_backup_type", type).apply();
	}
	
	public int getFirstDayOfWeekPos(){
		return prefs.getInt("pref_first_day_of_week_pos", 0);
	}
	
	public void setAutoBackupCycle(int cycle){
		prefs.edit().putInt("pref_auto_backup_cycle", cycle).apply();
	}
	
	public long getAppWidgetValue(int appWidgetId){
		// Returns -1 for a widget id that has no stored value.
		return prefs.getLong("S3_APP_WIDGET_" + appWidgetId, -1);
	}
	
	public String getLastExternalStoragePath(){
		// Falls back to the absolute path of the external storage directory when no path has been
		// saved.
		return prefs.getString("pref_last_external_storage_path", 
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	public boolean isLockEnabled(){
		return prefs.getBoolean("pref_is_lock_enabled", false);
	}
	
	public String getPasscode() {
		return prefs.getString("pref_passcode", "");
	}
	
	public boolean isAlarmEnabled(){
		return prefs.getBoolean("pref_is_alarm_enabled", false);
	}
	
	public int getAlarmVibrationPos(){
		return prefs.getInt("pref_alarm_vibration_pos", 0);
	}
	
	public String getRingtoneUri(){
		return prefs.getString("pref_ringtone_uri", "");
	}
	
	public int getAutoBackupType(){
		return prefs.getInt("pref_auto_backup_type", 0);
	}
	
	public int getAutoBackupCycle(){
		return prefs.getInt("pref_auto_backup_cycle", 0);
	}
	
	public String getAutoBackupPath(){
		return prefs.getString("pref_auto_backup_path", 
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	public long getLastAutoBackupTriggeredTime(){
		return prefs.getLong("pref_last_auto_backup_triggered_time", 0);
	}
	
	public String getCert(){
		// Returns null when no certificate has been stored.
		return prefs.getString("pref_cert", null);
	}
}
