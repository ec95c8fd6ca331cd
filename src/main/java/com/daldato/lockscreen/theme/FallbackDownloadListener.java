/*
 * Handles a ThemeMain dialog button. It downloads from getFallbackUrl through
 * SdkUtils.startDownload and then finishes ThemeMain, so the theme screen closes once the download
 * has been requested.
 */
package com.daldato.lockscreen.theme;

import android.content.DialogInterface;

import com.daldato.app.theme.dx_theme.themepack.R;
import com.daldato.lockscreen_sdk.SdkUtils;

class FallbackDownloadListener implements DialogInterface.OnClickListener {
    final ThemeMain activity;

    FallbackDownloadListener(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
        String url = activity.getFallbackUrl();
        SdkUtils.startDownload(activity, url, activity.getString(R.string.sdcard_not_available));
        activity.finish();
    }
}
