/*
 * Loads all group rows from the content provider into a map keyed by row id and serves them
 * singly, per category, or across categories. Per-category lists are sorted by sort order, and the
 * cross-category list follows the category type order from CategoryCache. Unlike CategoryCache, a
 * null cursor or an empty table just leaves the map empty. refresh also rebuilds the TaskStore
 * singleton after reloading, while reload does not.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.briberix.apps.s3.data.db.DbTables;

import java.util.ArrayList;
import java.util.Collections;

public final class GroupCache {

    private final Context context;
    private final LongSparseArray groupsById;

    private static volatile GroupCache instance = null;


    /**
     * As in the other caches, the context from the first call is the one kept.
     */
    public static GroupCache getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupCache.class) {
                if (instance == null) {
                    instance = new GroupCache(context);
                }
            }
        }

        return instance;
    }


    private GroupCache(Context context) {
        this.context = context;
        this.groupsById = new LongSparseArray();
        this.loadGroups();
    }


    /**
     * Clearing before the query means every load replaces the previous contents completely.
     */
    private void loadGroups() {
        this.groupsById.clear();
        Cursor cursor = this.context.getContentResolver().query(
                DbTables.GroupColumns.CONTENT_URI,
                null,
                null,
                null,
                null
        );

        if (cursor == null)
            return;

        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        int groupIdIndex = cursor.getColumnIndex("_id");
        int groupNameIndex = cursor.getColumnIndex("g_name");
        int groupSortOrderIndex = cursor.getColumnIndex("g_sort_order");
        int groupColorIndex = cursor.getColumnIndex("g_color");
        int groupCategoryIdIndex = cursor.getColumnIndex("g_cid");

        do {
            long groupId = cursor.getLong(groupIdIndex);
            String groupName = cursor.getString(groupNameIndex);
            int groupSortOrder = cursor.getInt(groupSortOrderIndex);
            int groupColor = cursor.getInt(groupColorIndex);
            long groupCategoryId = cursor.getLong(groupCategoryIdIndex);

            Group group = new Group(
                groupId,
                groupName,
                groupSortOrder,
                groupColor,
                groupCategoryId
            );

            this.groupsById.put(groupId, group);
        } while (cursor.moveToNext());

        cursor.close();
    }


    /**
     * Throws IllegalStateException for an unknown id; GroupManager catches this to report a group
     * that does not exist.
     */
    public Group getGroup(long groupId) {
        Group group = (Group) this.groupsById.get(groupId);

        if (group == null)
            throw new IllegalStateException("NO GROUP FOR GroupID: " + groupId);

        return group;
    }


    void refresh() {
        this.loadGroups();
        TaskStore.getInstance(this.context).refresh();
    }


    /**
     * Builds a new list on each call that holds the cached objects themselves. Sorting cannot
     * throw here because every member shares the category id. A category with no groups gives an
     * empty list.
     */
    public ArrayList getGroupsForCategory(long groupCategoryId) {
        ArrayList groups = new ArrayList();
        int numSlotsUsed = this.groupsById.size();

        for (int i = 0; i < numSlotsUsed; ++i) {
            long groupId = this.groupsById.keyAt(i);
            Group group = (Group) this.groupsById.get(groupId);
            if (group.getCategoryId() == groupCategoryId)
                groups.add(group);
        }

        Collections.sort(groups);

        return groups;
    }


    void reload() {
        this.loadGroups();
    }


    /**
     * Concatenates each category's sorted groups: with STUDY groups at orders 0 and 1 and one ETC
     * group, the result is STUDY0, STUDY1, ETC0. Groups whose category id matches no cached
     * category are left out.
     */
    public ArrayList getAllOrdered() {
        ArrayList categories = CategoryCache.getInstance(this.context).getAllSorted();
        int numSlotsUsed = this.groupsById.size();
        ArrayList groups = new ArrayList(numSlotsUsed);

        Category category;
        ArrayList groupsForCategory;

        for (Object oCategory: categories) {
            category = (Category) oCategory;
            groupsForCategory = this.getGroupsForCategory(category.getId());
            groups.addAll(groupsForCategory);
        }

        return groups;
    }
}
