/*
 * Base rule: only Sundays are holidays; subclasses add dates and set type.
 */
package com.briberix.apps.s3.common.holiday;

import java.util.Calendar;

public class HolidayRule {
    protected HolidayType type = HolidayType.NONE;

    public boolean isHoliday(Calendar cal) {
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }
}
