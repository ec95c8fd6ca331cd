/*
 * Handles the positive button of the settings' old-launcher dialog. It takes the URL from
 * SettingsActivity.getDownloadUrl and starts the download with the sdcard_not_available text, and
 * it leaves the settings screen open.
 */
package com.daldato.lockscreen.base;

import android.content.DialogInterface;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen_sdk.LockScreenUtils;

class DownloadDialogListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    DownloadDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = settingsActivity.getDownloadUrl();
        LockScreenUtils.downloadApk(settingsActivity, url,
            settingsActivity.getString(R.string.sdcard_not_available));
    }

}
