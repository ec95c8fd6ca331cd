/*
 * Positive-button handler for the dialog from showIphoneDxHomeDialog that starts a download from a
 * fixed address.
 */
package com.daldato.lockscreen.details;

import android.content.Context;
import android.content.DialogInterface;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen_sdk.LockScreenUtils;

final class DownloadDialogClickListener  implements DialogInterface.OnClickListener {

    final Context context;

    DownloadDialogClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The sdcard-not-available string is passed along for downloadApk to use as its message.
        LockScreenUtils.downloadApk(context, "https://short.example/home/home_iphone5",
            context.getString(R.string.sdcard_not_available));
    }

}
