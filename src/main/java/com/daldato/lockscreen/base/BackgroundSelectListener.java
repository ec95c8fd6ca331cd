/*
 * Handles background selection requests from the lock-screen SDK. Requests not made by this app
 * pass straight through with true. This app's own requests are handled here by reading the stored
 * background type.
 */
package com.daldato.lockscreen.base;

import android.widget.Toast;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen_sdk.BackgroundSelectCallback;

class BackgroundSelectListener implements BackgroundSelectCallback {

    final SettingsActivity settingsActivity;

    BackgroundSelectListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onBackgroundSelect(boolean requestSelf) {
        if (!requestSelf) {
            return true;
        }
        String type = SettingsActivity.getBackgroundType(settingsActivity.getApplicationContext());
        // Any type other than "2" is stored in lastBackgroundType and confirmed with a toast,
        // while "2" goes to onCustomBackgroundSelected.
        if (!"2".equals(type)) {
            settingsActivity.lastBackgroundType = type;
            Toast.makeText(settingsActivity.getApplicationContext(), R.string.pref_select_background_success, Toast.LENGTH_SHORT).show();
        } else {
            settingsActivity.onCustomBackgroundSelected();
        }

        // The caller gets false only after this app's own request has been handled here.
        return false;
    }

}
