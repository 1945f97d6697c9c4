package com.briberix.apps.s3.data.db.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

final class TitleColorMigration {
    /**
     * titles.color ends up holding a per-category index, not a color. Category 1 titles and
     * category 2 titles are each numbered 0, 1, 2… in _id order. TitlesToTasksMigration reads this
     * value as a palette index. Titles in any other category keep the Color.BLACK default, which
     * it takes as the color itself.
     */
    static void migrate(SQLiteDatabase db) {
        // 타이틀의 색상 값 저장을 위한 컬럼 추가
        db.execSQL("ALTER TABLE titles ADD COLUMN color INTEGER DEFAULT " + Color.BLACK + ";");

        // 카테고리별로 0부터 인덱스 값을 부여한다.

        // 학습 타이틀
        Cursor cur = db.query("titles", new String[]{"DISTINCT _id"}, "category == 1",
                null, null, null, "_id");
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
            final int idCol = cur.getColumnIndex("_id");
            int index = 0;
            do {
                long tid = cur.getLong(idCol);
                ContentValues values = new ContentValues();
                values.put("color", index++);
                db.update("titles", values, "_id == ?", new String[]{Long.toString(tid)});
            } while(cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }

        // 일상 타이틀
        cur = db.query("titles", new String[]{"DISTINCT _id"}, "category == 2",
                null, null, null, "_id");
        if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
            final int idCol = cur.getColumnIndex("_id");
            int index = 0;
            do {
                long tid = cur.getLong(idCol);
                ContentValues values = new ContentValues();
                values.put("color", index++);
                db.update("titles", values, "_id == ?", new String[]{Long.toString(tid)});
            } while(cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }
}
