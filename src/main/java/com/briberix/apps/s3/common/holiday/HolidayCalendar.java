/*
 * Gives one app-wide answer to whether a date is a holiday by delegating to a swappable rule.
 * getInstance builds the calendar once and picks the rule from the saved preference, using KOREA
 * when none is saved. It publishes the calendar only after the rule is set. setType saves a new
 * choice and replaces the rule; isHoliday forwards to the current rule.
 */
package com.briberix.apps.s3.common.holiday;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class HolidayCalendar {
    private static volatile HolidayCalendar instance = null;

    private HolidayRule rule;
    /**
     * Kept so setType can write preferences after construction.
     */
    private Context appContext;

    protected HolidayCalendar(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static HolidayCalendar getInstance(Context context) {
        if(instance == null) {
            synchronized (HolidayCalendar.class) {
                if(instance == null) {
                    HolidayCalendar calendar = new HolidayCalendar(context);
                    SharedPreferences prefSet = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    // The default 1 maps to KOREA; an unknown stored value makes fromValue throw
                    // and leaves instance null.
                    int value = prefSet.getInt("pref_holiday_type", 1);
                    HolidayType ht = HolidayType.fromValue(value);
                    switch (ht) {
                        case NONE:
                            calendar.rule = new HolidayRule();
                            break;
                        case KOREA:
                            calendar.rule = new KoreaHoliday();
                            break;
                        default:
                            throw new IllegalArgumentException("No holiday type : " + ht);
                    }
                    // Published only with its rule, so no caller sees it without one.
                    instance = calendar;
                }
            }
        }
        return instance;
    }

    public HolidayType getType() {
        return this.rule.type;
    }

    public void setType(HolidayType type) {
        // Choosing the current type again is a no-op and skips the preference write.
        if(this.rule.type == type) {
            return;
        }
        this.rule.type = type;
        SharedPreferences prefSet = PreferenceManager.getDefaultSharedPreferences(this.appContext);
        // apply() saves in the background; the new rule takes effect immediately below.
        prefSet.edit().putInt("pref_holiday_type", type.getValue()).apply();

        switch (type) {
            case NONE:
                this.rule = new HolidayRule();
                break;
            case KOREA:
                this.rule = new KoreaHoliday();
                break;
            default:
                throw new IllegalArgumentException("No holiday type : " + type);
        }
    }

    public boolean isHoliday(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // month is zero-based as in Calendar, e.g. 0 for January; the time of day stays the
        // current time.
        cal.set(year, month, day);

        return isHoliday(cal);
    }

    /**
     * Delegates to the rule's isHoliday: Sundays, and in KoreaHoliday also the listed holidays.
     */
    public boolean isHoliday(Calendar cal) {
        return this.rule.isHoliday(cal);
    }
}
