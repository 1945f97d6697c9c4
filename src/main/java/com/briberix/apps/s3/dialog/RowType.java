/*
 * Row kinds that SelectTaskAdapter maps to a group, task or frequent layout.
 */
package com.briberix.apps.s3.dialog;

enum RowType {
    GROUP_ROW, TASK_ROW, FREQUENT_ROW, FAVORITE_ROW
}
