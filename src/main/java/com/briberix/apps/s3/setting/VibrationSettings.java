/*
 * Offers the six alarm vibration choices, stores the chosen index in the app preferences and
 * previews each pattern on the device vibrator. The stored index, the option list order and
 * VibrationType values all line up, so choice n is the type whose value is n. One instance keeps
 * the current type cached. setChoice and getMode both refresh that cache, and getSelectedTitle
 * reads it.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;
import android.os.Vibrator;

import com.briberix.apps.sc.R;

import java.util.ArrayList;

public final class VibrationSettings extends SettingOption {
    /**
     * Cached form of the stored index; fromValue throws for any stored index outside 0 to 5.
     */
    private VibrationType vibrationType;

    private static VibrationSettings instance;

    private VibrationSettings(Context context) {
        super(context);
        vibrationType = VibrationType.fromValue(getPrefs().getAlarmVibrationPos());
    }

    /**
     * Only the first caller's context builds the instance.
     */
    public static VibrationSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (VibrationSettings.class) {
                if (instance == null)
                    instance = new VibrationSettings(context);
            }
        }
        return instance;
    }

    public String getSelectedTitle() {
        String ret = null;
        switch (vibrationType) {
            case NONE:
                ret = getContext().getString(R.string.none);
                break;
            case BASIC:
                ret = getContext().getString(R.string.vibration_basic);
                break;
            case HEARTBEAT:
                ret = getContext().getString(R.string.vibration_heartbeat);
                break;
            case JINGLE_BELL:
                ret = getContext().getString(R.string.vibration_jinglebell);
                break;
            case TICKTOCK:
                ret = getContext().getString(R.string.vibration_ticktock);
                break;
            case WALTZ:
                ret = getContext().getString(R.string.vibration_waltz);
                break;
        }
        return ret;
    }

    @Override
    public void setChoice(int choice) {
        // Example: choice 2 stores 2 and caches HEARTBEAT, whose title getSelectedTitle then
        // returns.
        getPrefs().setAlarmVibrationPos(choice);
        vibrationType = VibrationType.fromValue(choice);
    }

    @Override
    public void previewOption(int value) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Stops any vibration still running, such as an earlier preview, before starting the new
        // one.
        vibrator.cancel();

        VibrationType vibrationType = VibrationType.fromValue(value);
        switch (vibrationType) {
            case BASIC:
                // A repeat index of -1 plays the pattern once instead of looping it; the patterns
                // are static fields shared with AlarmScheduler.
                vibrator.vibrate(AlarmScheduler.shortPattern, -1);
                break;

            case HEARTBEAT:
                vibrator.vibrate(AlarmScheduler.doubleBuzzPattern, -1);
                break;

            case JINGLE_BELL:
                vibrator.vibrate(AlarmScheduler.longPattern, -1);
                break;

            case TICKTOCK:
                vibrator.vibrate(AlarmScheduler.rapidPattern, -1);
                break;

            case WALTZ:
                vibrator.vibrate(AlarmScheduler.slowPattern, -1);
                break;

            default:
                throw new IllegalArgumentException("No vibration pattern for " + vibrationType);
        }
    }

    @Override
    public String[] getOptions() {
        // The order must match VibrationType values, since the selected index is passed straight
        // to fromValue.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getContext().getString(R.string.none));
        titles.add(getContext().getString(R.string.vibration_basic));
        titles.add(getContext().getString(R.string.vibration_heartbeat));
        titles.add(getContext().getString(R.string.vibration_jinglebell));
        titles.add(getContext().getString(R.string.vibration_ticktock));
        titles.add(getContext().getString(R.string.vibration_waltz));
        return titles.toArray(new String[titles.size()]);
    }

    @Override
    public int getMode() {
        int ret = getPrefs().getAlarmVibrationPos();
        // Reading the mode also brings the cached type back in line with the stored preference.
        vibrationType = VibrationType.fromValue(ret);
        return ret;
    }
}
