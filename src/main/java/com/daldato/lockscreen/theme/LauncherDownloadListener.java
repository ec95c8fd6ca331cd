/*
 * Handles a ThemeMain dialog button. It downloads from buildDownloadUrl through
 * SdkUtils.startDownload and, unlike FallbackDownloadListener, leaves ThemeMain open.
 */
package com.daldato.lockscreen.theme;

import android.content.DialogInterface;

import com.daldato.app.theme.dx_theme.themepack.R;
import com.daldato.lockscreen_sdk.SdkUtils;

class LauncherDownloadListener implements DialogInterface.OnClickListener {
    final ThemeMain activity;

    LauncherDownloadListener(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        String url = activity.buildDownloadUrl();
        SdkUtils.startDownload(activity, url, activity.getString(R.string.sdcard_not_available));
    }
}
