/*
 * Lists the device's sounds as alarm ringtone choices and stores the chosen one as a URI string in
 * the app preferences. Choice positions are shifted by one against the RingtoneManager cursor:
 * position 0 is None and position n is cursor row n - 1. getOptions, getRingtoneTitle,
 * getRingtone, setChoice and getMode all keep that offset. One instance is kept in a static field.
 * Its selected position is read from the stored URI at construction and afterwards changes only
 * through setChoice.
 */
package com.briberix.apps.s3.setting;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.briberix.apps.sc.R;

import java.util.ArrayList;

public final class RingtoneSettings extends SettingOption {
    /**
     * Created from the context given to the first getInstance call; TYPE_ALL lists ringtone,
     * notification and alarm sounds together.
     */
    private RingtoneManager ringtoneManager = new RingtoneManager(getContext());
    private int selectedPosition;

    private static RingtoneSettings instance;

    private RingtoneSettings(Context context) {
        super(context);
        ringtoneManager.setType(RingtoneManager.TYPE_ALL);
        // Makes the manager stop the last ringtone it returned when another is fetched, so
        // successive previews do not overlap.
        ringtoneManager.setStopPreviousRingtone(true);
        selectedPosition = getMode();
    }

    public static RingtoneSettings getInstance(Context context) {
        // Only the first caller's context builds the instance; later contexts are ignored.
        if (instance == null) {
            synchronized (RingtoneSettings.class) {
                if (instance == null)
                    instance = new RingtoneSettings(context);
            }
        }
        return instance;
    }

    private String getRingtoneTitle(int position) {
        String ret;
        if (position == 0)
            ret = getContext().getString(R.string.none);
        else {
            Ringtone ringtone = getRingtone(position);
            if (ringtone == null)
                ret = getContext().getString(R.string.none);
            else
                ret = ringtone.getTitle(getContext());
        }
        return ret;
    }

    private Ringtone getRingtone(int position) {
        Ringtone ret = null;
        if (position != 0)
            ret = ringtoneManager.getRingtone(position - 1);
        return ret;
    }

    private ArrayList<String> getRingtoneTitles() {
        ArrayList<String> titles = new ArrayList<>();
        for (Ringtone ringtone : getRingtones())
            titles.add(ringtone.getTitle(getContext()));
        return titles;
    }

    private ArrayList<Ringtone> getRingtones() {
        ArrayList<Ringtone> ringtones = new ArrayList<>();
        Cursor cursor = ringtoneManager.getCursor();
        if (cursor != null && cursor.getCount() != 0)
            for (int position = 0; position < cursor.getCount(); position++)
                ringtones.add(ringtoneManager.getRingtone(position));
        return ringtones;
    }

    public String getSelectedTitle() {
        return getRingtoneTitle(selectedPosition);
    }

    @Override
    public void setChoice(int choice) {
        selectedPosition = choice;
        if (choice == 0)
            getPrefs().setRingtoneUri(null);
        else {
            // Example: choice 3 stores the URI of cursor row 2.
            Uri uri = ringtoneManager.getRingtoneUri(choice - 1);
            getPrefs().setRingtoneUri(uri.toString());
        }
    }


    @Override
    public void previewOption(int position) {
        Ringtone ringtone = getRingtone(position);
        if (ringtone != null) {
            // API 21 and later set audio attributes with media usage, while older versions select
            // the music stream directly.
            if (Build.VERSION.SDK_INT >= 21) {
                AudioAttributes aa = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                ringtone.setAudioAttributes(aa);
            } else {
                ringtone.setStreamType(AudioManager.STREAM_MUSIC);
            }
            ringtone.play();
        }
    }


    @Override
    public String[] getOptions() {
        ArrayList<String> titles = new ArrayList<>();
        // None goes first so each option's index equals the position used by setChoice and
        // previewOption.
        titles.add(getContext().getString(R.string.none));
        titles.addAll(getRingtoneTitles());
        return titles.toArray(new String[titles.size()]);
    }


    @Override
    public int getMode() {
        int ret = 0;
        String uri = getPrefs().getRingtoneUri();
        if (!TextUtils.isEmpty(uri)) {
            Uri parsed = Uri.parse(uri);
            // A stored URI no longer in the list gives a negative position and falls back to 0,
            // None; a URI at cursor row 4 gives position 5.
            int pos = ringtoneManager.getRingtonePosition(parsed);
            if (pos >= 0)
                ret = pos + 1;
        }
        return ret;
    }
}
