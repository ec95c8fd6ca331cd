/*
 * Confirm handler for the theme dialog. It records the chosen theme in the "dx-theme" preferences:
 * the time, plus the name, status type and data type taken from ThemeMain's loaded theme. It then
 * starts the download from buildDownloadUrl and finishes the activity.
 */
package com.daldato.lockscreen.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.daldato.app.theme.dx_theme.themepack.R;
import com.daldato.lockscreen_sdk.SdkUtils;

class SaveThemeListener implements DialogInterface.OnClickListener {
    final ThemeMain activity;

    SaveThemeListener(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "dx-theme",
                Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.putString("name", activity.theme.getThemeName());
        editor.putInt("status_type", activity.theme.statusType);
        editor.putInt("data_type", activity.theme.dataType);
        // commit writes synchronously, so the values are stored before the download starts and the
        // activity finishes.
        editor.commit();

        String url = activity.buildDownloadUrl();
        SdkUtils.startDownload(activity, url, activity.getString(R.string.sdcard_not_available));
        activity.finish();
    }
}
