/*
 * Category widget for the STUDY category: it supplies the base class with the tracker's study time
 * and the category cached under type STUDY.
 */
package com.briberix.apps.s3.appwidget;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;

public class CategoryStudyAppWidgetProvider extends CategoryWidgetProvider {

    @Override
    protected long getTimerDuration(StudyTimeTracker studyTimeTracker) {
        return studyTimeTracker.getStudyMillis();
    }

    @Override
    protected Category findCategory(CategoryCache categoryCache) {
        return categoryCache.findByType(CategoryType.STUDY);
    }
}
