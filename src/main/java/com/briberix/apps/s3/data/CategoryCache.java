/*
 * Loads the category rows from the content provider into a map keyed by row id, and answers
 * lookups by id or by type, throwing IllegalStateException when nothing matches. One shared
 * instance is built on first use and loads at once, and loading insists on exactly two rows.
 * reload rebuilds only this map, while refresh also rebuilds the GroupCache singleton after it.
 */
package com.briberix.apps.s3.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.briberix.apps.s3.data.db.DbTables;

import java.util.ArrayList;
import java.util.Collections;

public final class CategoryCache {

    private final Context context;
    private final LongSparseArray categoriesById;

    private static volatile CategoryCache instance = null;


    /**
     * Double-checked locking on the volatile field builds a single instance. The context given on
     * the first call is the one kept, and later arguments are ignored.
     */
    public static CategoryCache getInstance(Context context) {
        if (instance == null) {
            synchronized (CategoryCache.class) {
                if (instance == null) {
                    instance = new CategoryCache(context);
                }
            }
        }

        return instance;
    }


    private CategoryCache(Context context) {
        this.context = context;
        this.categoriesById = new LongSparseArray(2);
        this.loadCategories();
    }


    /**
     * Clears first, so a failed load leaves the map empty rather than stale. A null cursor, a row
     * count other than two, or a failed move to the first row each throws; the cursor is closed
     * before the latter two throw.
     */
    private void loadCategories() {
        // delete all;
        this.categoriesById.clear();

        Cursor cursor = this.context.getContentResolver().query(
                DbTables.CategoryColumns.CONTENT_URI,
                null,
                null,
                null,
                null);

        if (cursor == null) {
            throw new IllegalStateException("CategoryCache: CURSOR CANNOT BE NULL!");
        }

        if (cursor.getCount() != 2) {
            int originCount = cursor.getCount();
            cursor.close();
            throw new IllegalStateException(
                "CategoryCache: THE NUMBER OF CATEGORIES IS NOT TWO; THE COUNT IS "
                + originCount
            );
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new IllegalStateException("CategoryCache: CANNOT MOVE TO FIRST!");
        }

        int categoryIdIndex = cursor.getColumnIndex("_id");
        int categoryNameIndex = cursor.getColumnIndex("c_name");
        int categoryTypeIndex = cursor.getColumnIndex("c_category_type");

        do {
            long id = cursor.getLong(categoryIdIndex);
            String name = cursor.getString(categoryNameIndex);
            // fromValue throws for a type number outside 0 to 3.
            CategoryType type = CategoryType.fromValue(cursor.getInt(categoryTypeIndex));
            Category category = new Category(id, name, type);

            this.categoriesById.put(id, category);
        } while (cursor.moveToNext());

        cursor.close();
    }


    /**
     * Throws through findByType when no category has the type.
     */
    public long getIdByType(CategoryType type) {
        return this.findByType(type).getId();
    }


    public Category getCategory(long categoryId) {
        Category category = (Category) this.categoriesById.get(categoryId);

        if (category == null) {
            throw new IllegalStateException(
                "CategoryCache: NO CATEGORY FOR categoryId: " + categoryId
            );
        }

        return category;
    }


    public void refresh() {
        this.loadCategories();
        GroupCache.getInstance(this.context).refresh();
    }


    /**
     * Scans in ascending id order and returns the first category whose type matches. Asking for
     * NONE or BOTH throws unless a row actually carries that type.
     */
    public Category findByType(CategoryType type) {
        int numSlot = this.categoriesById.size();

        for (int i = 0; i < numSlot; ++i) {
            long categoryId = this.categoriesById.keyAt(i);
            Category category = (Category) this.categoriesById.get(categoryId);
            if (category.getType() == type)
                return category;
        }

        throw new IllegalStateException("CategoryCache: NO CATEGORY FOR TYPE: " + type);
    }


    public void reload() {
        this.loadCategories();
    }


    /**
     * Puts the cached objects themselves, not copies, into a new list sorted by type value, so
     * STUDY comes before ETC. Names changed on the returned objects change the cache too.
     */
    public ArrayList getAllSorted() {
        int categoryCount = this.categoriesById.size();
        ArrayList categories = new ArrayList(categoryCount);

        for (int i = 0; i < categoryCount; ++i) {
            long categoryId = this.categoriesById.keyAt(i);
            Category category = (Category) this.categoriesById.get(categoryId);
            categories.add(category);
        }
        Collections.sort(categories);
        return categories;
    }
}
