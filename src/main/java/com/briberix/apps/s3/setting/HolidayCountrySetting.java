/*
 * Exposes the holiday calendar's country as a settings item but stores nothing itself: each getter
 * and setMode goes to the HolidayCalendar singleton and converts through HolidayType values.
 * getInstance builds one shared object under double-checked locking and keeps the context of its
 * first caller.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;

import com.briberix.apps.sc.R;
import com.briberix.apps.s3.common.holiday.HolidayCalendar;
import com.briberix.apps.s3.common.holiday.HolidayType;

import java.util.ArrayList;
import java.util.List;

public final class HolidayCountrySetting extends SettingItem {

    private static volatile HolidayCountrySetting instance;

    public static HolidayCountrySetting getInstance(Context context) {
        if (instance == null) {
            synchronized (HolidayCountrySetting.class) {
                if (instance == null) {
                    instance = new HolidayCountrySetting(context);
                }
            }
        }
        return instance;
    }

    private HolidayCountrySetting(Context context) {
        super(context);
    }

    public String getCountryName() {
        String countryName = null;
        // A type that this switch does not list leaves countryName null, so the caller gets null
        // instead of a label.
        switch (HolidayCalendar.getInstance(getContext()).getType()) {
            case NONE:
                countryName = getContext().getString(R.string.none);
                break;
            case KOREA:
                countryName = getContext().getString(R.string.korea);
                break;
        }
        return countryName;
    }

    @Override
    public void setMode(int mode) {
        HolidayCalendar.getInstance(getContext()).setType(HolidayType.fromValue(mode));
    }

    @Override
    public String[] getOptions() {
        // Position 0 is none and position 1 is Korea; getMode and setMode pass HolidayType values,
        // so this order has to agree with them.
        List<String> itemList = new ArrayList<>();
        itemList.add(getContext().getString(R.string.none));
        itemList.add(getContext().getString(R.string.korea));
        return itemList.toArray(new String[itemList.size()]);
    }

    @Override
    public int getMode() {
        return HolidayCalendar.getInstance(getContext()).getType().getValue();
    }
}
