/*
 * Stores a D-day for a calendar date and keeps at most one D-day per date. Validation limits the
 * date to 2012-01-01 through 2036-12-31 and rejects dates that do not exist. insertDday then
 * replaces any D-day already on that date inside one transaction and returns the new row id or -1.
 */
package com.briberix.apps.s3.data.db.inserters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public final class DdayInserter extends BaseInserter {

    public DdayInserter(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public long insert(ContentValues values) throws InsertException {
        // validation
        validate(values);

        // insertion
        return insertDday(values);
    }

    /**** validators ****/
    private void validate(ContentValues values) throws InsertException {
        if (values == null)
            throw new InsertException("ContentValue CANNOT BE NULL!");

        if (!values.containsKey("d_title"))
            throw new InsertException("NO Dday TITLE FOUND!");
        if (!values.containsKey("d_year"))
            throw new InsertException("NO Dday YEAR FOUND!");
        if (!values.containsKey("d_month"))
            throw new InsertException("NO Dday MONTH FOUND!");
        if (!values.containsKey("d_day"))
            throw new InsertException("NO Dday DAY FOUND!");

        // 2012.1.1 부터 2036.12.31 까지의 Dday 설정만 허용한다.

        // calendar 제작 (2012.1.1)
        Calendar lower_bound_calendar = Calendar.getInstance();
        lower_bound_calendar.set(2012, 0, 1, 0, 0, 0);
        lower_bound_calendar.set(Calendar.MILLISECOND, 0);

        // calendar 제작 (2036.12.31)
        Calendar upper_bound_calendar = Calendar.getInstance();
        upper_bound_calendar.set(2036, 11, 31, 23, 59, 59);
        upper_bound_calendar.set(Calendar.MILLISECOND, 999);

        // 들어오는 Dday의 calendar 제작
        int year = values.getAsInteger("d_year");
        int month = values.getAsInteger("d_month");
        int day = values.getAsInteger("d_day");
        Calendar dday_calendar = Calendar.getInstance();
        // Calendar is lenient here, so an impossible date rolls over instead of failing: year
        // 2013, month 1, day 30 becomes March 2, 2013.
        dday_calendar.set(year, month, day, 0, 0, 0);
        dday_calendar.set(Calendar.MILLISECOND, 0);

        // Dday OUT OF BOUND 체크
        if (dday_calendar.before(lower_bound_calendar) || dday_calendar.after(upper_bound_calendar))
            throw new InsertException("WRONG Dday: " + dday_calendar);

        // 존재하지 않는 날짜 체크
        if (dday_calendar.get(Calendar.YEAR) != year || dday_calendar.get(Calendar.MONTH) != month || dday_calendar.get(Calendar.DAY_OF_MONTH) != day)
            throw new InsertException("WRONG Dday: " + year + "/" + month + "/" + day);
    }


    /**** 데이터 삽입 ****/
    private long insertDday(ContentValues values) {
        final SQLiteDatabase database = getDatabase();

        // 같은 날짜의 Dday는 하나만 허용한다.
        Cursor cursor = database.query("ddays",
                new String[]{"_id"},
                "d_year == ? AND d_month == ? AND d_day == ?",
                new String[]{String.valueOf(values.getAsInteger("d_year")),
                        String.valueOf(values.getAsInteger("d_month")),
                        String.valueOf(values.getAsInteger("d_day"))},
                null, null, null
        );

        // Without a cursor the date cannot be checked for an existing D-day, so nothing is
        // inserted.
        if (cursor == null)
            return -1;

        long rowid = -1;


        // The delete and the insert share one transaction; an SQLException thrown before
        // setTransactionSuccessful leaves it unmarked, so endTransaction rolls back the delete as
        // well.
        database.beginTransaction();
        try {
            if (cursor.getCount() > 0) {
                // 이전에 설정된 Dday를 삭제한다.
                long _id = (cursor.moveToFirst()) ? cursor.getLong(cursor.getColumnIndex("_id")) : -1;
                cursor.close();
                database.delete("ddays", "_id == ?", new String[]{String.valueOf(_id)});
            } else
                cursor.close();

            // Dday 삽입
            rowid = database.insert("ddays", null, values);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return rowid;
    }


}
