package com.briberix.apps.s3.dialog;

import com.briberix.apps.s3.data.CategoryType;

/**
 * One list row. color is the group's color and is passed to BulletView.setColor.
 * selected marks the dialog's current group.
 */
class GroupRow {
    final SelectGroupDialog owner;
    long groupId;
    CategoryType category;
    int color;
    String name;
    boolean selected;
    
    GroupRow(SelectGroupDialog owner, long id, CategoryType category, int color, String name, boolean selected) {
        this.owner = owner;
        this.groupId = id;
        this.category = category;
        this.color = color;
        this.name = name;
        this.selected = selected;
    }
}
