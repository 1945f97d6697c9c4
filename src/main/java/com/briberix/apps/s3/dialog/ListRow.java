package com.briberix.apps.s3.dialog;

import com.briberix.apps.s3.data.CategoryType;

/**
 * One list row. payload is a Group for GROUP_ROW and a Task for every other type. taskKind picks
 * the category colour.
 */
class ListRow {
    RowType rowType;
    CategoryType taskKind;
    Object payload;
    final SelectTaskDialog owner;

    ListRow(SelectTaskDialog dialog, RowType rowType, CategoryType taskKind, Object payload) {
        owner = dialog;
        this.rowType = rowType;
        this.taskKind = taskKind;
        this.payload = payload;
    }
}
