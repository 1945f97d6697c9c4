/*
 * A two-valued flag stored as 0 or 1.
 */
package com.briberix.apps.s3.data;

public enum YesNoFlag {
    NO(0),
    YES(1);

    private int value;

    private YesNoFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any value other than 1, including 2 or -1, maps to NO.
     */
    public static YesNoFlag fromValue(int value) {
        return (value == YES.value) ? YES : NO;
    }

    public YesNoFlag negate() {
        return (value == NO.value) ? YES : NO;
    }
}
