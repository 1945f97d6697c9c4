/*
 * Backup frequencies with the integer codes 0, 1 and 2, the form AppPrefs stores. fromValue maps a
 * code back to its constant and throws IllegalArgumentException for any other number.
 */
package com.briberix.apps.s3.setting;

public enum BackupCycle {
    EVERY_DAY(0), 
    EVERY_WEEK(1), 
    EVERY_MONTH(2);

    private int value;
    private BackupCycle(int value) {
        this.value = value;
    }

    public static BackupCycle fromValue(int value) {
        if (value == EVERY_DAY.getValue()) {
            return EVERY_DAY;
        } else if (value == EVERY_WEEK.getValue()) {
            return EVERY_WEEK;
        } else if (value == EVERY_MONTH.getValue()) {
            return EVERY_MONTH;
        } else {
            throw new IllegalArgumentException("no cycle for value: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
