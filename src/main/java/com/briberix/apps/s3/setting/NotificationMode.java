/*
 * Maps the stored notification position to a named mode; fromValue is the only conversion from an
 * int, and the int itself stays private to the enum.
 */
package com.briberix.apps.s3.setting;

/**
 * Each value is the int that setNotificationPos stores and that getOptions uses as a list position.
 */
public enum NotificationMode {

    NONE(0), ONLY_STUDY_RECORDING(1), ONLY_ETC_RECORDING(2), ALWAYS_RECORDING(3), ALWAYS(4);

    private int value;

    NotificationMode(int value) {
        this.value = value;
    }

    public static NotificationMode fromValue(int value) {
        NotificationMode mode;
        // Compares against each constant in turn, so fromValue(3) gives ALWAYS_RECORDING and
        // anything outside 0 to 4, a negative number included, throws.
        if (value == NONE.value) {
            mode = NONE;
        } else if (value == ONLY_STUDY_RECORDING.value) {
            mode = ONLY_STUDY_RECORDING;
        } else if (value == ONLY_ETC_RECORDING.value) {
            mode = ONLY_ETC_RECORDING;
        } else if (value == ALWAYS_RECORDING.value) {
            mode = ALWAYS_RECORDING;
        } else if (value == ALWAYS.value) {
            mode = ALWAYS;
        } else {
            throw new IllegalArgumentException("NO TYPES FOR THE VALUE: " + value);
        }
        return mode;
    }
}
