/*
 * Task-picker modes, passed between dialogs as the int in "extra_type_value" and mapped back by
 * fromValue.
 */
package com.briberix.apps.s3.dialog;

public enum TaskSelectType {
    ALL(1), CATEGORY(2), FREQUENT(3), FAVORITE(4);

    private final int value;

    TaskSelectType(int value) {
        this.value = value;
    }

    public static TaskSelectType fromValue(int value) {
        TaskSelectType type = null;
        // Only 1 to 4 map to a constant, and any other value, such as 0, throws
        // IllegalArgumentException.
        if (value == ALL.value) type = TaskSelectType.ALL;
        else if (value == CATEGORY.value) type = TaskSelectType.CATEGORY;
        else if (value == FREQUENT.value) type = TaskSelectType.FREQUENT;
        else if (value == FAVORITE.value) type = TaskSelectType.FAVORITE;
        else throw new IllegalArgumentException("NO TYPES FOR THE VALUE " + value);

        return type;
    }

    public int getValue() {
        return value;
    }
}
