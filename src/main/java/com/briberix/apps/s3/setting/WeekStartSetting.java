/*
 * Stores the first day of the week as a 0-based list position and keeps the matching Weekday, that
 * position plus one, so names come straight from DateFormatSymbols for the default locale.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;

import java.text.DateFormatSymbols;
import java.util.Arrays;

public final class WeekStartSetting extends SettingItem {

    private static WeekStartSetting instance;

    public static WeekStartSetting getInstance(Context context) {
        if (instance == null) {
            synchronized (WeekStartSetting.class) {
                if (instance == null)
                    instance = new WeekStartSetting(context);
            }
        }
        return instance;
    }

    private Weekday startDay;

    private WeekStartSetting(Context context) {
        super(context);
        startDay = Weekday.fromValue(getPrefs().getFirstDayOfWeekPos() + 1);
    }

    public String getStartDayName() {
        DateFormatSymbols dateSymbol = new DateFormatSymbols();
        // getWeekdays is indexed 1 for Sunday through 7 for Saturday, the numbers Weekday uses; a
        // stored position of 1 gives MON (2) and so Monday's name.
        return dateSymbol.getWeekdays()[startDay.getValue()];
    }

    @Override
    public void setMode(int mode) {
        getPrefs().setFirstDayOfWeekPos(mode);
        startDay = Weekday.fromValue(mode + 1);
    }

    @Override
    public String[] getOptions() {
        DateFormatSymbols dateSymbol = new DateFormatSymbols();
        // Drops slot 0, which holds no weekday, leaving Sunday to Saturday at positions 0 to 6,
        // the same positions setMode stores.
        return Arrays.copyOfRange(dateSymbol.getWeekdays(), 1, 8);
    }

    @Override
    public int getMode() {
        int mode = getPrefs().getFirstDayOfWeekPos();
        startDay = Weekday.fromValue(mode + 1);
        return mode;
    }
}
