package com.briberix.apps.s3.common.holiday;

import java.util.Calendar;

/**
 * Holidays are Sundays, fixed dates in any year, and per-year dates from tables covering 2012 to
 * 2036 inclusive. Outside that range only Sundays and fixed dates count.
 */
public class KoreaHoliday extends HolidayRule{
    /**
     * Both bounds are created in the default time zone. before/after compare millisecond instants,
     * not date fields, so a Calendar in another zone is tested by its instant.
     */
    private final static Calendar startDate = Calendar.getInstance();
    private final static Calendar endDate = Calendar.getInstance();
    /**
     * Protected, so HolidayCalendar in the same package creates it.
     */
    protected KoreaHoliday() {
        this.type = HolidayType.KOREA;
    }

    static {
        // Month 0 is January and month 11 is December. The range runs from the first millisecond
        // of 2012 to the last of 2036, and both ends are included because before/after are strict.
        startDate.set(2012, 0, 1, 0, 0, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        endDate.set(2036, 11, 31, 23, 59, 59);
        endDate.set(Calendar.MILLISECOND, 999);
    }

    /**
     * Each table has exactly 12 rows, one per zero-based month, and each row lists days of the
     * month. An empty row means no table holidays that month. A holiday spanning two months is
     * split, e.g. 2014 has 30 and 31 in row 0 and 1 in row 1.
     */
    private final static int[][] holidays2012 = {
            {22, 23, 24},   // Seollal (Chinese New Year)
            {},
            {},
            {11},
            {28},
            {},
            {},
            {},
            {29, 30},
            {1},            // Chuseok (Korean Thanksgiving)
            {},
            {19}
    };

    private final static int[][] holidays2013 = {
            {},
            {9, 10, 11},    // Seollal (Chinese New Year)
            {},
            {},
            {17},           // Buddha's birthday
            {},
            {},
            {},
            {18, 19, 20},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2014 = {
            {30, 31},   // Seollal (Chinese New Year)
            {1},        // Seollal (Chinese New Year)
            {},
            {},
            {6},
            {4},
            {},
            {},
            {7, 8, 9, 10}, // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2015 = {
            {},
            {18, 19, 20},       // Seollal (Chinese New Year)
            {},
            {},
            {25},               // Buddha's birthday
            {},
            {},
            {14},
            {26, 27, 28, 29},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2016 = {
            {},
            {7, 8, 9, 10},      // Seollal (Chinese New Year)
            {},
            {13},
            {6, 14},
            {},
            {},
            {},
            {14, 15, 16},       // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2017 = {
            {27, 28, 29, 30},   // Seollal (Chinese New Year)
            {},
            {},
            {},
            {3},                // Buddha's birthday
            {},
            {},
            {},
            {},
            {3, 4, 5},       // Chuseok (Korean Thanksgiving)
            {},
            {}
    };

    private final static int[][] holidays2018 = {
            {},
            {15, 16, 17},   // Seollal (Chinese New Year)
            {},
            {},
            {22},           // Buddha's birthday
            {},
            {},
            {},
            {23, 24, 25},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2019 = {
            {},
            {4, 5, 6},      // Seollal (Chinese New Year)
            {},
            {},
            {12},           // Buddha's birthday
            {},
            {},
            {},
            {12, 13, 14},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    /**
     * The Chuseok span crosses into October here: 30 sits in row 8, and 1 and 2 sit in row 9.
     */
    private final static int[][] holidays2020 = {
            {24, 25, 26},   // Seollal(Chinese New Year)
            {},
            {},
            {30},           // Buddha's birthday
            {},
            {},
            {},
            {},
            {30},           // Chuseok (Korean Thanksgiving)
            {1, 2},
            {},
            {}
    };

    private final static int[][] holidays2021 = {
            {},
            {11, 12, 13},   // Seollal (Chinese New Year)
            {},
            {},
            {19},           // Buddha's birthday
            {},
            {},
            {},
            {20, 21, 22},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2022 = {
            {31},           // Seollal (Chinese New Year)
            {1, 2},         // Seollal (Chinese New Year)
            {},
            {},
            {8},            // Buddha's birthday
            {},
            {},
            {},
            {9, 10, 11},    // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2023 = {
            {21, 22, 23},   // Seollal (Chinese New Year)
            {},
            {},
            {},
            {27},           // Buddha's birthday
            {},
            {},
            {},
            {28, 29, 30},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2024 = {
            {},
            {9, 10, 11},    // Seollal (Chinese New Year)
            {},
            {},
            {15},           // Buddha's birthday
            {},
            {},
            {},
            {16, 17, 18},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2025 = {
            {28, 29, 30},   // Seollal (Chinese New Year)
            {},
            {},
            {},
            {5},            // Buddha's birthday
            {},
            {},
            {},
            {},
            {5, 6, 7},      // Chuseok (Korean Thanksgiving)
            {},
            {}
    };

    private final static int[][] holidays2026 = {
            {},
            {16, 17, 18},   // Seollal (Chinese New Year)
            {},
            {},
            {24},           // Buddha's birthday
            {},
            {},
            {},
            {24, 25, 26},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2027 = {
            {},
            {6, 7, 8},      // Seollal (Chinese New Year)
            {},
            {},
            {13},           // Buddha's birthday
            {},
            {},
            {},
            {14, 15, 16},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2028 = {
            {26, 27, 28},   // Seollal (Chinese New Year)
            {},
            {},
            {},
            {2},            // Buddha's birthday
            {},
            {},
            {},
            {},
            {2, 3, 4},      // Chuseok (Korean Thanksgiving)
            {},
            {}
    };

    private final static int[][] holidays2029 = {
            {},
            {12, 13, 14},   // Seollal (Chinese New Year)
            {},
            {},
            {20},           // Buddha's birthday
            {},
            {},
            {},
            {21, 22, 23},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2030 = {
            {},
            {2, 3, 4},      // Seollal (Chinese New Year)
            {},
            {},
            {9},            // Buddha's birthday
            {},
            {},
            {},
            {11, 12, 13},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2031 = {
            {22, 23, 24},   // Seollal (Chinese New Year)
            {},
            {},
            {},
            {28},           // Buddha's birthday
            {},
            {},
            {},
            {30},           // Chuseok (Korean Thanksgiving)
            {1, 2},
            {},
            {}
    };

    private final static int[][] holidays2032 = {
            {},
            {10, 11, 12},   // Seollal (Chinese New Year)
            {},
            {},
            {16},           // Buddha's birthday
            {},
            {},
            {},
            {18, 19, 20},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2033 = {
            {30, 31},       // Seollal (Chinese New Year)
            {1},            // Seollal (Chinese New Year)
            {},
            {},
            {6},            // Buddha's birthday
            {},
            {},
            {},
            {},
            {6, 7, 8},      // Chuseok (Korean Thanksgiving)
            {},
            {}
    };

    private final static int[][] holidays2034 = {
            {},
            {18, 19, 20},   // Seollal (Chinese New Year)
            {},
            {},
            {25},           // Buddha's birthday
            {},
            {},
            {},
            {26, 27, 28},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    private final static int[][] holidays2035 = {
            {},
            {7, 8, 9},      // Seollal (Chinese New Year)
            {},
            {},
            {15},           // Buddha's birthday
            {},
            {},
            {},
            {15, 16, 17},   // Chuseok (Korean Thanksgiving)
            {},
            {},
            {}
    };

    /**
     * To add a year, append its table to holidaysByYear in year order and move endDate to that
     * year's end. The range check and the index must agree.
     */
    private final static int[][] holidays2036 = {
            {27, 28, 29},   // Seollal (Chinese New Year)
            {},
            {},
            {},
            {3},            // Buddha's birthday
            {},
            {},
            {},
            {},
            {3, 4, 5},      // Chuseok (Korean Thanksgiving)
            {},
            {}
    };

    // Indexed by (year - 2012), then by month
    private final static int[][][] holidaysByYear = {
            holidays2012,
            holidays2013,
            holidays2014,
            holidays2015,
            holidays2016,
            holidays2017,
            holidays2018,
            holidays2019,
            holidays2020,
            holidays2021,
            holidays2022,
            holidays2023,
            holidays2024,
            holidays2025,
            holidays2026,
            holidays2027,
            holidays2028,
            holidays2029,
            holidays2030,
            holidays2031,
            holidays2032,
            holidays2033,
            holidays2034,
            holidays2035,
            holidays2036
    };

    @Override
    public boolean isHoliday(Calendar cal) {
        // A Sunday returns at once. From here on result stays false unless a table day matches.
        boolean result = super.isHoliday(cal);
        if(result) {
            return true;
        }

        // MONTH is zero-based, matching the table rows and the Calendar month constants below.
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Fixed holidays which don't guarantee observance
        // in the case of holidays falling on the weekend
        if ((month == Calendar.JANUARY && day == 1) ||      // New Year
                (month == Calendar.MARCH && day == 1) ||        // Independence Day
                (month == Calendar.MAY && day == 5) ||          // Children`s Day
                (month == Calendar.JUNE && day == 6) ||         // Memorial Day
                (month == Calendar.AUGUST && day == 15) ||      // Liberation Day
                (month == Calendar.OCTOBER && day == 3) ||      // National Foundation Day
                (year >= 2013 && month == Calendar.OCTOBER && day == 9) ||
                (month == Calendar.DECEMBER && day == 25)       // Christmas
                ) {
            // Fixed dates are tested before the range check, so they hold in every year. October 9
            // counts only from 2013 on.
            return true;
        }

        // Must precede the lookup. For a year outside 2012 to 2036, year - 2012 falls outside
        // holidaysByYear and indexing would throw.
        if(cal.before(startDate) || cal.after(endDate)) {
            return false;
        }

        // Example: year 2014 gives index 2, and September (month 8) gives {7, 8, 9, 10}.
        int[][] holidaysByYearMonth = holidaysByYear[year - 2012];
        int[] holidays = holidaysByYearMonth[month];

        // Linear scan; no row holds more than four days.
        for(int holidayDate: holidays) {
            if(day == holidayDate) {
                result = true;
                break;
            }
        }

        return result;
    }
}
