/*
 * Fixed integer codes for the alarm vibration choices, stored in preferences and turned back into
 * constants by fromValue.
 */
package com.briberix.apps.s3.setting;

public enum VibrationType {
    NONE(0),
    BASIC(1),
    HEARTBEAT(2),
    JINGLE_BELL(3),
    TICKTOCK(4),
    WALTZ(5);

    private int value;

    VibrationType(final int newValue) {
        this.value = newValue;
    }

    /**
     * Compares against each constant's code in turn; for example 3 gives JINGLE_BELL, and any
     * value outside 0 to 5 throws IllegalArgumentException.
     */
    public static VibrationType fromValue(int value) {
        VibrationType ret;
        if (value == NONE.value)
            ret = NONE;
        else if (value == BASIC.value)
            ret = BASIC;
        else if (value == HEARTBEAT.value)
            ret = HEARTBEAT;
        else if (value == JINGLE_BELL.value)
            ret = JINGLE_BELL;
        else if (value == TICKTOCK.value)
            ret = TICKTOCK;
        else if (value == WALTZ.value)
            ret = WALTZ;
        else
            throw new IllegalArgumentException("NO VIBRATION TYPES FOR THE VALUE: " + value);
        return ret;
    }
}
