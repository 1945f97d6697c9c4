/*
 * Keeps the automatic backup settings in AppPrefs and keeps an AlarmManager repeating broadcast in
 * step with them. The settings are what to export, how often, and to which directory. configure
 * stores the three settings and then calls reschedule, which sets the alarm when the type is not
 * NONE and cancels it otherwise. runScheduledBackup exports the database and/or a CSV file into
 * the stored directory and records the trigger time. The next scheduling uses that recorded time
 * as its base.
 */
package com.briberix.apps.s3.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.sc.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class AutoBackupManager {
    private static AutoBackupManager instance;
    private Context context;
    private AppPrefs prefs;

    private AutoBackupManager(Context context) {
        this.context = context;
        this.prefs = AppPrefs.getInstance(context);
    }

    /**
     * Double-checked creation keeps one shared instance, and only the context from the first call
     * is kept; contexts passed later are ignored.
     */
    public static AutoBackupManager getInstance(Context context) {
        if (instance == null) {
            synchronized(AutoBackupManager.class) {
                if (instance == null) {
                    instance = new AutoBackupManager(context);
                }
            }
        }
        return instance;
    }

    private void saveCycle(BackupCycle cycle) {
        int value = cycle.getValue();
        prefs.setAutoBackupCycle(value);
    }

    private void saveType(BackupType type) {
        int value = type.getValue();
        prefs.setAutoBackupType(value);
    }

    private void saveDirectory(String directory) {
        prefs.setAutoBackupPath(directory);
    }

    private void saveSettings(BackupType type, BackupCycle cycle, String directory) {
        saveType(type);
        saveCycle(cycle);
        saveDirectory(directory);
    }

    /**
     * SQLITE_DB and BOTH export the database, and CSV and BOTH export the CSV, so BOTH runs both
     * in that order; NONE runs nothing.
     */
    private void runBackups() {
        BackupType type = getType();

        if (type == BackupType.SQLITE_DB
                || type == BackupType.BOTH) {
            backupSqlite();
        } 

        if (type == BackupType.CSV
                || type == BackupType.BOTH) {
            backupCsv();
        } 
    }

    private void backupSqlite() {
        DatabaseTransfer transfer = new DatabaseTransfer(context);
        File file = sqliteFile();

        // An IOException is only printed, so a failed database export stops neither the CSV export
        // nor the recording of the trigger time.
        try {
            transfer.exportDatabase(file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void backupCsv() {
        CsvBackup exporter = new CsvBackup(context);
        File file = csvFile();

        try {
            exporter.exportCsv(file);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private File sqliteFile() {
        String fileName = sqliteFileName();
        return new File(getDirectory(), fileName);
    }

    private File csvFile() {
        String fileName = csvFileName();
        return new File(getDirectory(), fileName);
    }

    private String sqliteFileName() {
        return timestampName() + ".db";
    }

    private String csvFileName() {
        return timestampName() + ".csv";
    }

    /**
     * Names are the prefix, then year, month and day, an underscore, then hour, minute and second;
     * Locale.US keeps the digits ASCII whatever the device language.
     */
    private String timestampName() {
        String prefix = "S3_AUTO_";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        String timestamp = format.format(Calendar.getInstance().getTime());
        return prefix + timestamp;
    }

    private void recordLastBackup() {
        long triggered = System.currentTimeMillis();
        prefs.setLastAutoBackupTriggeredTime(triggered);
    }

    private void scheduleAlarm() {
        long start = firstTriggerTime();
        long interval = intervalMillis();

        PendingIntent pending = createPendingIntent();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP counts wall-clock milliseconds and may wake the device; scheduling again with
        // a matching PendingIntent replaces the earlier alarm rather than adding a second one.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, start, interval, pending);
    }

    /**
     * After clearLastBackup has stored 0, the result is just the interval counted from the epoch,
     * a time long past, so the alarm is due at once.
     */
    private long firstTriggerTime() {
        return prefs.getLastAutoBackupTriggeredTime() + intervalMillis();
    }

    private long intervalMillis() {
        // Worked values: a minute is 60,000 ms, a day 86,400,000 ms, a week 604,800,000 ms, and a
        // month is fixed at 30 days, 2,592,000,000 ms, which needs a long.
        long minute = 1000 * 60;
        long hour = 60 * minute;
        long day = 24 * hour;

        BackupCycle cycle = getCycle();

        switch (cycle) {
            case EVERY_DAY:
                return day;
            case EVERY_WEEK:
                return 7 * day;
            case EVERY_MONTH:
                return 30 * day;
            default:
                throw new IllegalArgumentException("no cycle for " + cycle);
        }
    }

    /**
     * Resetting the stored time means a later enable schedules from zero and fires soon, instead
     * of one interval after the old run.
     */
    private void cancelAlarm() {
        PendingIntent pending = createPendingIntent();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pending);
        
        clearLastBackup();
    }

    private void clearLastBackup() {
        prefs.setLastAutoBackupTriggeredTime(0);
    }

    /**
     * The action, request code 0 and the intent's fields must stay the same between calls, because
     * AlarmManager matches PendingIntents by them; cancelAlarm relies on this to find the alarm
     * that scheduleAlarm set.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent("briberix.action.AUTO_BACKUP_TRIGGERED");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isEnabled() {
        return getType() != BackupType.NONE;
    }

    // Runs the configured backups and stores the time they were triggered
    public void runScheduledBackup() {
        runBackups();
        recordLastBackup();
    }

    /**
     * Saving must come before reschedule, since reschedule and intervalMillis read the type and
     * cycle back from prefs.
     */
    public void configure(BackupType type, BackupCycle cycle, String directory) {
        saveSettings(type, cycle, directory);
        reschedule();
    }

    public void reschedule() {
        if (isEnabled()) {
            scheduleAlarm();
        } else {
            cancelAlarm();
        }
    }

    public BackupType getType() {
        int value = prefs.getAutoBackupType();
        return BackupType.fromValue(value);
    }

    public BackupCycle getCycle() {
        int value = prefs.getAutoBackupCycle();
        return BackupCycle.fromValue(value);
    }

    public String getDirectory() {
        return prefs.getAutoBackupPath();
    }

    /**
     * For example, BOTH with EVERY_WEEK gives "DB, CSV - " followed by the every_week string. NONE
     * returns only the none string and never reads the cycle.
     */
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        BackupType type = getType();

        if (type == BackupType.NONE) {
            return summary.append(context.getString(R.string.none)).toString();
        } else {
            if (type == BackupType.SQLITE_DB) {
                summary.append("DB");
            } else if (type == BackupType.CSV) {
                summary.append("CSV");
            } else if (type == BackupType.BOTH) {
                summary.append("DB, CSV");
            } else {
                throw new IllegalArgumentException("no type for " + type);
            }

            summary.append(" - ");
            BackupCycle cycle = getCycle();

            int stringRes;
            switch (cycle) {
                case EVERY_DAY:
                    stringRes = R.string.every_day;
                    break;
                case EVERY_WEEK:
                    stringRes = R.string.every_week;
                    break;
                case EVERY_MONTH:
                    stringRes = R.string.every_month;
                    break;
                default:
                    throw new IllegalArgumentException("No auto backup cycle for " + cycle);
            }
            summary.append(context.getString(stringRes));
        }

        return summary.toString();
    }
}
