/*
 * Lists the category types with the integer read from c_category_type, from NONE (0) to BOTH (3).
 */
package com.briberix.apps.s3.data;

public enum CategoryType {

    NONE(0),
    STUDY(1),
    ETC(2),
    BOTH(3);


    private int value;

    private CategoryType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }


    /**
     * Maps a stored number back to its constant. Any value outside 0 to 3, such as 4 or -1, throws
     * IllegalArgumentException.
     */
    public static CategoryType fromValue(int value) {
        CategoryType type;

        if (value == NONE.value)
            type = NONE;
        else if (value == STUDY.value)
            type = STUDY;
        else if (value == ETC.value)
            type = ETC;
        else if (value == BOTH.value)
            type = BOTH;
        else {
            throw new IllegalArgumentException(
                "CategoryType: NO CATEGORY TYPES FOR THE VALUE: " + value
            );
        }

        return type;
    }
}
