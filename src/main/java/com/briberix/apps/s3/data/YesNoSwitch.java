/*
 * A two-valued switch stored as 0 for NO and 1 for YES.
 */
package com.briberix.apps.s3.data;

public enum YesNoSwitch {
    NO(0),
    YES(1);

    private int value;

    private YesNoSwitch(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Only 1 gives YES; every other integer gives NO.
     */
    public static YesNoSwitch fromValue(int value) {
        return (value == YES.value) ? YES : NO;
    }

    public YesNoSwitch negate() {
        return (value == NO.value) ? YES : NO;
    }
}
