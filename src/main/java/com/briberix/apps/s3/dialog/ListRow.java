package com.briberix.apps.s3.dialog;

import com.briberix.apps.s3.data.CategoryType;

/**
 * One list row. payload is a Group for GROUP_ROW and a Task for every other type. category picks
 * the category colour.
 */
class ListRow {
    RowType rowType;
    CategoryType category;
    Object payload;
    final SelectTaskDialog owner;

    ListRow(SelectTaskDialog dialog, RowType rowType, CategoryType category, Object payload) {
        owner = dialog;
        this.rowType = rowType;
        this.category = category;
        this.payload = payload;
    }
}
