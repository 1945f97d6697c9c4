/*
 * Runs the passcode lock section of the settings screen: a checkable row showing whether the lock
 * is on and a row for changing the passcode. Each refresh reads the lock flag once from the shared
 * AppPrefs and uses it for both rows, so the change row is enabled only while the lock is on. Taps
 * only start LockActivity flows, and this class never writes the lock preference, so the rows show
 * a change only after refresh runs again.
 */
package com.briberix.apps.s3.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.briberix.apps.s3.activity.LockActivity;
import com.briberix.apps.s3.common.AppPrefs;
import com.briberix.apps.sc.R;

public class LockSettings extends SettingItemBinder implements View.OnClickListener {
    private View lockView;
    private View passcodeLockView;
    private View changePasscodeView;

    private AppPrefs preferences;

    public LockSettings(Context context) {
        super(context);
        initPreferences();
        bindViews();
        showTitle();
    }

    private void initPreferences() {
        preferences = AppPrefs.getInstance(getContext());
    }

    private void bindViews() {
        Activity activity = getActivity();

        lockView = activity.findViewById(R.id.lock);
        passcodeLockView = lockView.findViewById(R.id.enable_passcode_lock);
        passcodeLockView.setOnClickListener(this);
        changePasscodeView = lockView.findViewById(R.id.change_passcode);
        changePasscodeView.setOnClickListener(this);
    }

    private void showTitle() {
        bindSection(lockView, R.string.lock);
    }

    private void updateViews() {
        // Read once so both rows are bound from the same value.
        boolean passcodeEnabled = isPasscodeEnabled();
        updatePasscodeLock(passcodeEnabled);
        updateChangePasscode(passcodeEnabled);
    }

    private void updatePasscodeLock(boolean passcodeEnabled) {
        bindCheckableItemWithState(passcodeLockView, R.string.enable_passcode_lock,
                R.string.passcode_warning, passcodeEnabled);
    }

    private void updateChangePasscode(boolean passcodeEnabled) {
        bindMoreItemWithState(changePasscodeView, R.string.change_passcode, passcodeEnabled);
    }

    private boolean isPasscodeEnabled() {
        return preferences.isLockEnabled();
    }

    private void openPasscodeDisable() {
        LockActivity.startDisableLock(getContext());
    }

    private void openPasscodeEnable() {
        LockActivity.startEnableLock(getContext());
    }

    private void openPasscodeChange() {
        LockActivity.startChangePasscode(getContext());
    }

    public void refresh() {
        updateViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enable_passcode_lock:
                // The same row works as a toggle by reading the preference at tap time, not the
                // state last shown: an unlocked app starts the enable flow and a locked one the
                // disable flow.
                if (isPasscodeEnabled()) {
                    openPasscodeDisable();
                } else {
                    openPasscodeEnable();
                }
                break;

            case R.id.change_passcode:
                openPasscodeChange();
                break;

            default:
                // Only the two rows registered in bindViews share this listener.
                throw new IllegalArgumentException("no OnClick handler for the view: " + view);
        }
    }
}
