/*
 * Category widget for the ETC category: it supplies the base class with the tracker's etc time and
 * the category cached under type ETC.
 */
package com.briberix.apps.s3.appwidget;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryType;

public class CategoryEtcAppWidgetProvider extends CategoryWidgetProvider {

    @Override
    protected long getTimerDuration(StudyTimeTracker studyTimeTracker) {
        return studyTimeTracker.getEtcMillis();
    }

    @Override
    protected Category findCategory(CategoryCache categoryCache) {
        return categoryCache.findByType(CategoryType.ETC);
    }
}
