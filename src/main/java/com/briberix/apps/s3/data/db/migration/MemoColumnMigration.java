/*
 * Adds a memo TEXT column to histories, defaulting to an empty string.
 */
package com.briberix.apps.s3.data.db.migration;

import android.database.sqlite.SQLiteDatabase;

final class MemoColumnMigration {
    static void migrate(SQLiteDatabase db) {
        // memo 컬럼 추가
        db.execSQL("ALTER TABLE histories ADD COLUMN memo TEXT DEFAULT '';");
    }
}
