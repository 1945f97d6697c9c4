/*
 * Recording modes with the codes 0 to 3. Unlike the backup enums, fromValue never throws: it maps
 * 0 and every unknown code to NONE.
 */
package com.briberix.apps.s3.setting;

public enum RecordingMode {
    NONE(0), 
    ONLY_STUDY_RECORDING(1), 
    ONLY_ETC_RECORDING(2), 
    ALWAYS_RECORDING(3);

    private int value;
    private RecordingMode(int value) {
        this.value = value;
    }

    public static RecordingMode fromValue(int value) {
        return value == ONLY_STUDY_RECORDING.value?
            ONLY_STUDY_RECORDING:
            (value == ONLY_ETC_RECORDING.value?
             ONLY_ETC_RECORDING:
             (value == ALWAYS_RECORDING.value?
              ALWAYS_RECORDING:NONE));
    }
}
