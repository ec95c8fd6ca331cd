package com.daldato.lockscreen.base;

import android.content.DialogInterface;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen_sdk.LockScreenUtils;

class SdcardRetryDialogListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    SdcardRetryDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String sdcardState = settingsActivity.getDownloadUrl();
        LockScreenUtils.downloadApk(settingsActivity, sdcardState,
            settingsActivity.getString(R.string.sdcard_not_available));
    }

}
