/*
 * Holiday rule choices, each with the int stored in preferences; fromValue reverses getValue and
 * throws for anything but 0 or 1.
 */
package com.briberix.apps.s3.common.holiday;

public enum HolidayType {
    NONE(0),
    KOREA(1);

    private int value;
    HolidayType(int value) {
        this.value = value;
    }

    public static HolidayType fromValue(int value) {
        HolidayType result = null;

        if(value == NONE.value)
            result = NONE;
        else if(value == KOREA.value)
            result = KOREA;
        else
            throw new IllegalArgumentException("No type for value: " + value);

        return result;
    }

    public int getValue() { return this.value; }
}
