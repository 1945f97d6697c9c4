/*
 * Performs inserts, updates and deletes on the group table and keeps GroupCache consistent
 * afterwards. Edits that keep the row set end with notifyChanged, which reloads only the group map
 * and broadcasts a data-changed intent to permission holders. Deletions call refreshCache, which
 * also rebuilds the task store. Within each category, sort orders are kept as consecutive indexes
 * from 0 by renumbering after a delete, during a move, and when an update carries
 * Integer.MAX_VALUE.
 */
package com.briberix.apps.s3.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briberix.apps.s3.data.db.DbTables;

import java.io.IOException;
import java.util.ArrayList;

public final class GroupManager {

    private final Context context;
    private final GroupCache groupCache;

    private static volatile GroupManager instance = null;


    public static GroupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupManager.class) {
                if (instance == null) {
                    instance = new GroupManager(context);
                }
            }
        }

        return instance;
    }


    private GroupManager(Context context) {
        this.context = context;
        this.groupCache = GroupCache.getInstance(context);
    }


    /**
     * Reads the cache, so a row that was inserted but not yet reloaded is not counted.
     */
    private int countInCategory(long categoryId) {
        return this.groupCache.getGroupsForCategory(categoryId).size();
    }


    /**
     * Writes all four editable columns for the row with the group's id and returns the changed-row
     * count.
     */
    private int updateRow(Group group) {
        ContentValues values = new ContentValues();

        values.put("g_name", group.getName());
        values.put("g_sort_order", group.getSortOrder());
        values.put("g_color", group.getColor());
        values.put("g_cid", group.getCategoryId());

        return this.context.getContentResolver().update(
            DbTables.GroupColumns.CONTENT_URI,
            values,
            "_id == ?",
            new String[]{ Long.toString(group.getId()) }
        );
    }


    /**
     * Writes the name, color and category id only. A null uri becomes an IOException, and parseId
     * reads the new row id from the uri's last path segment.
     */
    private long insertRow(String groupName, int groupColor, long groupCategoryId)
    throws IOException {
        ContentValues values = new ContentValues();

        values.put("g_name", groupName);
        values.put("g_color", groupColor);
        values.put("g_cid", groupCategoryId);

        Uri uri = this.context.getContentResolver().insert(
            DbTables.GroupColumns.CONTENT_URI,
            values
        );

        if (uri == null)
            throw new IOException("CANNOT ADD NEW GROUP INTO DB!");

        return ContentUris.parseId(uri);
    }


    private void renumberAllCategories() {
        ArrayList<Category> categories =
                CategoryCache.getInstance(this.context).getAllSorted();

        for (Category category: categories) {
                this.renumberCategory(category.getId());
        }
    }


    private int deleteAllRows() {
        return this.context.getContentResolver().delete(
            DbTables.GroupColumns.CONTENT_URI,
            null,
            null
        );
    }


    /**
     * Gives each group its index in the cached sorted list and writes only the groups that moved.
     * After deleting order 1 from orders 0,1,2,3, the remaining 0,2,3 become 0,1,2 with two
     * writes. setSortOrder changes the cached objects themselves, so the cache stays current
     * without a reload.
     */
    private void renumberCategory(long categoryId) {
        ArrayList<Group> groups = this.groupCache.getGroupsForCategory(categoryId);
        int numGroups = groups.size();
        Group group;

        for (int i = 0; i < numGroups; ++i) {
                group = groups.get(i);
                if (i != group.getSortOrder()) {
                        group.setSortOrder(i);
                        this.saveSortOrder(group);
                }
        }
    }


    /**
     * Writes only g_sort_order. Unlike updateGroup, it neither reloads the cache nor broadcasts.
     */
    private void saveSortOrder(Group group) {
        ContentValues values = new ContentValues();
        values.put("g_sort_order", group.getSortOrder());

        this.context.getContentResolver().update(
            DbTables.GroupColumns.CONTENT_URI,
            values,
            "_id == ?",
            new String[]{ Long.toString(group.getId()) }
        );
    }


    private int deleteRow(long groupId) {
        return this.context.getContentResolver().delete(
            DbTables.GroupColumns.CONTENT_URI,
            "_id == ?",
            new String[]{ Long.toString(groupId) }
        );
    }


    private void refreshCache() {
        this.groupCache.refresh();
    }


    private void notifyChanged() {
        this.groupCache.reload();
        this.context.sendBroadcast(
                new Intent("briberix.action.DATA_CHANGED"),
                "briberix.app.s3.permission.ACCESS");
    }


    /**
     * No renumbering is needed because no group rows remain. The caches refresh only when
     * something was deleted.
     */
    public int deleteAll() {
        int numRowsDeleted = this.deleteAllRows();

        if (numRowsDeleted > 0) {
            TaskStore.getInstance(this.context).refresh();
            this.refreshCache();
        }

        return numRowsDeleted;
    }


    /**
     * An unknown id is logged and reported as 0 rows deleted.
     */
    public int delete(long id) {
        Group group;
        try {
            group = this.groupCache.getGroup(id);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }

        int numRowsDeleted = this.deleteRow(id);

        if (numRowsDeleted > 0) {
            TaskStore.getInstance(this.context).refresh();
            this.refreshCache();
            // The category id comes from the group fetched before deletion. Renumbering runs after
            // the refresh so the deleted group no longer appears.
            this.renumberCategory(group.getCategoryId());
        }

        return numRowsDeleted;
    }


    /**
     * Renumbering reads the cache before it is reloaded. A cached group set to Integer.MAX_VALUE
     * sorts last, so in a category of three it is rewritten as 2. notifyChanged runs afterwards,
     * so the reload sees the renumbered rows.
     */
    public int updateGroup(Group group) {
        int numRowsUpdated = this.updateRow(group);

        if (numRowsUpdated > 0) {
            // a sort order of Integer.MAX_VALUE triggers renumbering of every category
            if (group.getSortOrder() == Integer.MAX_VALUE)
                this.renumberAllCategories();

            this.notifyChanged();
        }

        return numRowsUpdated;
    }


    /**
     * The returned group's sort order is the count of groups already cached in the category, taken
     * before the reload; with orders 0,1,2 present, the new group gets 3.
     */
    public Group create(
            String name,
            int color,
            long categoryId) throws IOException {
        long groupId = this.insertRow(name, color, categoryId);
        int sortOrder = this.countInCategory(categoryId);

        Group group = new Group(
            groupId,
            name,
            sortOrder,
            color,
            categoryId
        );

        this.notifyChanged();
        return group;
    }


    /**
     * Returns true only when the reordering ran. All of these are required: both orders are
     * non-negative and differ, the group exists, its current order equals orderFrom, the category
     * has at least two groups, and orderTo is below that count. For example, moving from 1 to 3 in
     * A,B,C,D gives A,C,D,B and three updateGroup calls, each of which reloads and broadcasts.
     */
    public boolean moveGroup(long id, int orderFrom, int orderTo) {
        boolean renumbered = false;

        if (orderFrom < 0 || orderTo < 0)
            return renumbered;

        if (orderFrom == orderTo)
            return renumbered;

        Group moved;
        try {
            moved = this.groupCache.getGroup(id);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return renumbered;
        }

        if (moved.getSortOrder() != orderFrom) {
            return renumbered;
        }


        ArrayList<Group> groups =
            this.groupCache.getGroupsForCategory(moved.getCategoryId());
        if (groups.size() <= 1) {
            return renumbered;
        }

        if (orderTo >= groups.size()) {
                return renumbered;
        }

        // remove matches the group by id through equals. The group is then reinserted at orderTo,
        // and every index that changed is saved through updateGroup.
        groups.remove(moved);
        groups.add(orderTo, moved);
        int numGroups = groups.size();
        Group group;

        // Each updateGroup reloads the cache, so later iterations work on objects it no longer
        // holds. Their values still reach the database through updateRow.
        for (int i = 0; i < numGroups; ++i) {
            group = groups.get(i);

            if (i != group.getSortOrder()) {
                group.setSortOrder(i);
                this.updateGroup(group);
            }
        }


        renumbered = true;
        return renumbered;
    }
}
