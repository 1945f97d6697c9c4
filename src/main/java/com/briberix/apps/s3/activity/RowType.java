/*
 * Row kinds the category list adapter renders, each with its own layout.
 */
package com.briberix.apps.s3.activity;

enum RowType {
    GROUP,
    TASK,
    GROUP_ADD,
    TASK_ADD,
    GROUP_MOVE,
    TASK_MOVE
}
