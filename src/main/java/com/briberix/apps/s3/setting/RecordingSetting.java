/*
 * Presents the recording mode as a selectable setting. The chosen code is kept in AppPrefs through
 * the auto fullscreen position getter and setter, and a cached RecordingMode drives the summary
 * text. The labels for the study and etc modes embed the current name of the matching category,
 * read from CategoryCache. getOptions lists the four labels in the same order as the mode codes,
 * so the index picked can be passed straight to setMode.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;

import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.sc.R;

import java.util.ArrayList;

public final class RecordingSetting extends SettingItem {
    private static RecordingSetting instance;
    private CategoryCache categoryCache;
    private RecordingMode mode;

    private RecordingSetting(Context context) {
        super(context);
        categoryCache = CategoryCache.getInstance(context);
        mode = RecordingMode.fromValue(getPrefs().getAutoFullscreenPos());
    }

    /**
     * Double-checked creation shares one instance; only the first call's context is used.
     */
    public static RecordingSetting getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordingSetting.class) {
                if (instance == null) {
                    instance = new RecordingSetting(context);
                }
            }
        }
        return instance;
    }

    /**
     * When the cache throws IllegalStateException, the label falls back to CategoryManager's
     * default name, so the summary and option list still build.
     */
    private String getRecordingLabel(CategoryType type) {
        Category category;
        try {
            category = categoryCache.findByType(type);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return CategoryManager.getInstance(getContext()).getDefaultName(type);
        }

        return category.getName();
    }

    public String getSummary() {
        String summary = null;

        switch (mode) {
            case NONE:
                summary = getContext().getString(R.string.none);
                break;
            case ONLY_STUDY_RECORDING:
                summary = formatString(R.string.only_when_recording_study, 
                                       getRecordingLabel(CategoryType.STUDY));
                break;
            case ONLY_ETC_RECORDING:
                summary = formatString(R.string.only_when_recording_etc,
                                       getRecordingLabel(CategoryType.ETC));
                break;
            case ALWAYS_RECORDING:
                summary = getContext().getString(R.string.always_when_recording);
                break;
        }

        return summary;
    }

    @Override
    public void setMode(int modeValue) {
        // The raw code is stored even when it is unknown, and the cached mode then becomes NONE.
        getPrefs().setAutoFullscreenPos(modeValue);
        mode = RecordingMode.fromValue(modeValue);
    }

    @Override
    public String[] getOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add(getContext().getString(R.string.none));
        options.add(formatString(R.string.only_when_recording_study,
                                 getRecordingLabel(CategoryType.STUDY)));
        options.add(formatString(R.string.only_when_recording_etc,
                                 getRecordingLabel(CategoryType.ETC)));
        options.add(getContext().getString(R.string.always_when_recording));

        return options.toArray(new String[options.size()]);
    }
    
    @Override
    public int getMode() {
        // Re-reading prefs refreshes the cached mode, so a later getSummary reflects a value
        // written through another path.
        int modeValue = getPrefs().getAutoFullscreenPos();
        mode = RecordingMode.fromValue(modeValue);

        return modeValue;
    }
}
