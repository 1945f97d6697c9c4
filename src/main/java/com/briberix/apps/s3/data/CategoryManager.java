/*
 * Changes category names in the content provider and keeps CategoryCache in step. A name update
 * reloads the category map and broadcasts a data-changed intent that only receivers holding the
 * given permission get. Resetting all names instead triggers the wider refresh through the group
 * and task caches.
 */
package com.briberix.apps.s3.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.briberix.apps.s3.data.db.DbTables;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

public final class CategoryManager {

    private final Context context;
    private final CategoryCache categoryCache;
    private static volatile CategoryManager instance = null;


    public static CategoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CategoryManager.class) {
                if (instance == null) {
                    instance = new CategoryManager(context);
                }
            }
        }

        return instance;
    }


    private CategoryManager(Context context) {
        this.context = context;
        this.categoryCache = CategoryCache.getInstance(context);
    }


    /**
     * Writes only c_name for the row with the category's id and returns the provider's count of
     * changed rows.
     */
    private int updateRow(Category category) {
        ContentValues values = new ContentValues();
        values.put("c_name", category.getName());

        return this.context.getContentResolver().update(
            DbTables.CategoryColumns.CONTENT_URI,
            values,
            "_id == ?",
            new String[]{Long.toString(category.getId())}
        );
    }


    private void broadcastChange() {
        this.categoryCache.reload();
        this.context.sendBroadcast(
                new Intent("briberix.action.DATA_CHANGED"),
                "briberix.app.s3.permission.ACCESS");
    }


    private void refreshCache() {
        this.categoryCache.refresh();
    }


    /**
     * A null or empty name is replaced by the type's default before the write, which mutates the
     * passed object. The reload and broadcast happen only when at least one row changed.
     */
    public int updateCategory(Category category) {
        if (TextUtils.isEmpty(category.getName())) {
            category.setName(this.getDefaultName(category.getType()));
        }

        int numRowsUpdated = this.updateRow(category);
        if (numRowsUpdated > 0)
            this.broadcastChange();

        return numRowsUpdated;
    }


    /**
     * Only STUDY and ETC have default strings; NONE and BOTH throw IllegalArgumentException.
     */
    public String getDefaultName(CategoryType type) {
        String name;

        switch (type) {
            case STUDY: {
                name = this.context.getString(R.string.cat_study);
                break;
            }
            case ETC: {
                name = this.context.getString(R.string.cat_etc);
                break;
            }
            default: {
                throw new IllegalArgumentException(
                    "CategoryManager: UNDEFINED DEFAULT CATEGORY NAME FOR TYPE: "
                    + type
                );
            }
        }

        return name;
    }


    /**
     * Overwrites the cached objects' names and writes each row, ignoring update counts. A category
     * typed NONE or BOTH throws partway, after earlier rows were already written. No broadcast is
     * sent here, only the cascading refresh.
     */
    public void resetNames() {
        ArrayList<Category> categories = this.categoryCache.getAllSorted();

        for (Category category: categories) {
            category.setName(this.getDefaultName(category.getType()));
            this.updateRow(category);
        }

        this.refreshCache();
    }
}
