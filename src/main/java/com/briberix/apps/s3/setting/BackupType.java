/*
 * Export choices with integer codes 0 to 3 as stored in preferences. NONE (0) turns automatic
 * backup off, and BOTH (3) selects database and CSV together. fromValue throws
 * IllegalArgumentException on any other code.
 */
package com.briberix.apps.s3.setting;

public enum BackupType {
    NONE(0), 
    SQLITE_DB(1), 
    CSV(2), 
    BOTH(3);

    private int value;
    private BackupType(int value) {
        this.value = value;
    }

    public static BackupType fromValue(int value) {
        if (value == NONE.getValue()) {
            return NONE;
        } else if (value == SQLITE_DB.getValue()) {
            return SQLITE_DB;
        } else if (value == CSV.getValue()) {
            return CSV;
        } else if (value == BOTH.getValue()) {
            return BOTH;
        } else {
            throw new IllegalArgumentException("no type for value: " + value);
        }
    }

    public int getValue() {
        return value;
    }
}
