/*
 * Accumulates session durations for one stats range. It keeps a study total, a total for every
 * other category type, and one TaskTotal per group id. DailyStats creates it with itself as owner
 * and feeds it through addTime. Callers read the totals, the emptiness checks and the per-group
 * entries sorted by TaskTotal's own ordering.
 */
package com.briberix.apps.s3.activity;

import android.support.v4.util.LongSparseArray;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.Task;

import java.util.ArrayList;
import java.util.Collections;

public final class CategorySums {
    private long studyTotal;
    private long etcTotal;
    /**
     * Handed to every TaskTotal this object creates.
     */
    final DailyStats owner;
    /**
     * Raw LongSparseArray keyed by group id; every value is a TaskTotal, which the casts in
     * addTime and getSortedEntries rely on.
     */
    LongSparseArray entries;

    CategorySums(DailyStats owner) {
        this.owner = owner;
        studyTotal = 0;
        etcTotal = 0;
        entries = new LongSparseArray();
    }

    /**
     * Any type other than STUDY, including ETC, BOTH or NONE, is added to etcTotal. The first
     * session for a group creates its TaskTotal, so a later call with the same group id adds to
     * the same entry.
     */
    final void addTime(long duration, Category category, Group group, Task task) {
        CategoryType categoryType = category.getType();
        if (categoryType == CategoryType.STUDY) {
            studyTotal += duration;
        } else {
            etcTotal += duration;
        }
        long key = group.getId();
        TaskTotal taskTotal = (TaskTotal)entries.get(key);
        if (taskTotal == null) {
            taskTotal = new TaskTotal(owner, group, categoryType);
            entries.put(key, taskTotal);
        }
        taskTotal.addSession(duration, task);
    }

    public long getTotal() {
        return studyTotal + etcTotal;
    }

    /**
     * NONE always counts as empty; a type outside the four cases throws.
     */
    public boolean isEmptyFor(CategoryType type) {
        switch (type) {
            case STUDY: return studyTotal == 0;
            case ETC: return etcTotal == 0;
            case BOTH: return studyTotal == 0 && etcTotal == 0;
            case NONE: return true;
        }
        throw new IllegalArgumentException("Not supported category type: " + type);
    }

    public long getStudyTotal() {
        return studyTotal;
    }

    public long getEtcTotal() {
        return etcTotal;
    }

    public boolean isEmpty() {
        return studyTotal == 0 && etcTotal == 0;
    }

    /**
     * Builds a new list on each call by walking the sparse array in key order, then sorts it, so
     * callers can reorder the list without touching entries.
     */
    public ArrayList<TaskTotal> getSortedEntries() {
        ArrayList<TaskTotal> result = new ArrayList<TaskTotal>();
        int size = entries.size();
        for (int i = 0; i < size; ++i) {
            long id = entries.keyAt(i);
            result.add((TaskTotal)entries.get(id));
        }
        Collections.sort(result);
        return result;
    }

    @Override
    public String toString() {
        return "StudySum=[" + studyTotal + "] " + "EtcSum=[" + etcTotal + "]";
    }

}
