/*
 * Numbers the days 1 for Sunday to 7 for Saturday, matching java.util.Calendar's day constants and
 * the indices of DateFormatSymbols.getWeekdays.
 */
package com.briberix.apps.s3.setting;

public enum Weekday {

    SUN(1), MON(2), TUE(3), WED(4), THU(5), FRI(6), SAT(7);

    private int value;

    Weekday(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static Weekday fromValue(int value) {
        Weekday weekday;
        // Checks each day in turn; fromValue(7) gives SAT, while 0 or 8 throws, which is what
        // WeekStartSetting hits for a stored position outside 0 to 6.
        if (value == SUN.value) {
            weekday = SUN;
        } else if (value == MON.value) {
            weekday = MON;
        } else if (value == TUE.value) {
            weekday = TUE;
        } else if (value == WED.value) {
            weekday = WED;
        } else if (value == THU.value) {
            weekday = THU;
        } else if (value == FRI.value) {
            weekday = FRI;
        } else if (value == SAT.value) {
            weekday = SAT;
        } else {
            throw new IllegalArgumentException("No type for value: " + value);
        }
        return weekday;
    }
}
