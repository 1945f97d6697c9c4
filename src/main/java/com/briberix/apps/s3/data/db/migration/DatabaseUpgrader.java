/*
 * Upgrades the app's SQLite database from an older schema version. It first exports a backup copy
 * of the database to external storage. It then runs every migration step whose threshold is at or
 * above oldVersion, in ascending order, inside one transaction. For example, a database at version
 * 2 runs steps TitleColor through Dday. Any failure rolls back all the steps together.
 */
package com.briberix.apps.s3.data.db.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.briberix.apps.s3.setting.DatabaseTransfer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DatabaseUpgrader {
    private SQLiteDatabase database;
    private Context appContext;

    public DatabaseUpgrader(Context context, SQLiteDatabase db) {
        this.appContext = context;
        this.database = db;
    }

    /**
     * An IOException during export is only printed, so the upgrade still goes ahead without a
     * backup.
     */
    private void backupDatabase(int fromVersion) {
        File target = createBackupFile(fromVersion);
        DatabaseTransfer transfer = new DatabaseTransfer(appContext);
        try {
            transfer.exportDatabase(target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private File createBackupFile(int version) {
        File rootDir = Environment.getExternalStorageDirectory();
        // The file name carries the source version and a local timestamp, so version 4 gives
        // STUDY_CHECKER_BACKUP_V4_ followed by yyyyMMdd_HHmmss.
        final String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Calendar.getInstance().getTime());
        final String backupFileName = "STUDY_CHECKER_BACKUP_V" + version + "_" + dateTime;
        return new File(rootDir, backupFileName);
    }

    public void upgrade(final int oldVersion, final int newVersion) {
        backupDatabase(oldVersion);

        database.beginTransaction();

        try {
            // 오류가 발생하면 예외가 던져진다.

            if (oldVersion <= 1) {
                MemoColumnMigration.migrate(database);
            }

            if (oldVersion <= 2) {
                TitleColorMigration.migrate(database);
            }

            if (oldVersion <= 3) {
                TitlesToTasksMigration.migrate(database);
            }

            if (oldVersion <= 4) {
                ColorSchemaMigration.migrate(appContext, database);
            }

            if (oldVersion <= 5) {
                ItemsMigration.upgradeItems(database);
            }

            if (oldVersion <= 6) {
                DdayMigration.upgradeDdays(appContext, database);
            }

            // Without this mark, endTransaction rolls back every step; newVersion is used only in
            // the failure message.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is wrapped, so callers see an IllegalArgumentException after
            // the rollback has happened.
            throw new IllegalArgumentException("DATABASE UPGRADE FAIL: from " + oldVersion + " to " + newVersion
                    + "\nError:\n" + e);
        } finally {
            database.endTransaction();
        }
    }
}
