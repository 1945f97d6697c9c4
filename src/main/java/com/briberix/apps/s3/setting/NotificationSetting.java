/*
 * Lets the user pick when the notification shows, keeping the choice as an int in preferences and
 * as a parsed NotificationMode in memory. The constructor, setMode and getMode each reparse the
 * int, so an out-of-range value throws there. getModeName and getOptions build labels, two of
 * which embed category names looked up by type. setMode also asks NotificationHelper to refresh,
 * so the shown notification follows the new choice.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;

import com.briberix.apps.sc.R;
import com.briberix.apps.s3.data.Category;
import com.briberix.apps.s3.data.CategoryCache;
import com.briberix.apps.s3.data.CategoryManager;
import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings item for the notification mode. It caches the parsed mode so getModeName does not
 * reread storage.
 */
public final class NotificationSetting extends SettingItem {

    private static NotificationSetting instance = null;

    private CategoryCache categoryCache;
    private NotificationMode notificationMode;

    private NotificationSetting(Context context) {
        super(context);
        // Held for the life of the singleton; getRecordingLabel queries it on every call.
        categoryCache = CategoryCache.getInstance(context);
        this.notificationMode = NotificationMode.fromValue(getPrefs().getNotificationPos());
    }

    public static NotificationSetting getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationSetting.class) {
                if (instance == null) {
                    instance = new NotificationSetting(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the name of the category of the given type, or, when the cache lookup throws
     * IllegalStateException, the default name CategoryManager gives for that type, so a label is
     * still produced.
     */
    private String getRecordingLabel(CategoryType type) {
        Category category;
        try {
            category = categoryCache.findByType(type);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return CategoryManager.getInstance(getContext()).getDefaultName(type);
        }
        return category.getName();
    }

    public String getModeName() {
        String modeName;
        switch (notificationMode) {
            case NONE:
                modeName = getContext().getString(R.string.none);
                break;
            case ONLY_STUDY_RECORDING:
                // The study category's label is supplied as the argument to this string resource.
                modeName = formatString(R.string.only_when_recording_study, getRecordingLabel(CategoryType.STUDY));
                break;
            case ONLY_ETC_RECORDING:
                modeName = formatString(R.string.only_when_recording_etc, getRecordingLabel(CategoryType.ETC));
                break;
            case ALWAYS_RECORDING:
                modeName = getContext().getString(R.string.always_when_recording);
                break;
            case ALWAYS: // Always (recording or not)
                modeName = getContext().getString(R.string.always);
                break;
            default:
                // Only reachable if NotificationMode gains a constant that this switch does not
                // cover.
                throw new IllegalArgumentException("NO CONTENT FOR THE TYPE: " + notificationMode);
        }
        return modeName;
    }

    @Override
    public void setMode(int mode) {
        getPrefs().setNotificationPos(mode);
        // Keeps the cached mode that getModeName switches on in step with the value just stored.
        notificationMode = NotificationMode.fromValue(mode);
        // Refresh notification draw
        NotificationHelper.getInstance(getContext()).refresh();
    }

    @Override
    public String[] getOptions() {
        List<String> itemList = new ArrayList<>();
        itemList.add(getContext().getString(R.string.none));
        itemList.add(formatString(R.string.only_when_recording_study, getRecordingLabel(CategoryType.STUDY)));
        itemList.add(formatString(R.string.only_when_recording_etc, getRecordingLabel(CategoryType.ETC)));
        itemList.add(getContext().getString(R.string.always_when_recording));
        itemList.add(getContext().getString(R.string.always));
        // List position is the stored mode: 0 none, 1 study only, 2 etc only, 3 always when
        // recording, 4 always. This must match NotificationMode values.
        return itemList.toArray(new String[itemList.size()]);
    }

    @Override
    public int getMode() {
        // Rereads storage and refreshes the cache, so a value written to preferences by other code
        // is picked up before the next getModeName.
        int mode = getPrefs().getNotificationPos();
        notificationMode = NotificationMode.fromValue(mode);
        return mode;
    }
}
