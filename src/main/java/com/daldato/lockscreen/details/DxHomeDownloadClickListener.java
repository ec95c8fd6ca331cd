/*
 * Downloads the launcher for the package given at construction. The URL comes from
 * DetailsActivity.getDxHomeDownloadUrl for that package, and LockScreenUtils.downloadApk runs the
 * download with the sdcard_not_available text.
 */
package com.daldato.lockscreen.details;

import android.content.Context;
import android.content.DialogInterface;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen_sdk.LockScreenUtils;

final class DxHomeDownloadClickListener implements DialogInterface.OnClickListener {

    final Context context;
    final String packageName;

    DxHomeDownloadClickListener(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LockScreenUtils.downloadApk(context, DetailsActivity.getDxHomeDownloadUrl(packageName),
            context.getString(R.string.sdcard_not_available));
    }

}
