// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.SdkUtils), which no registry serves.
package com.daldato.lockscreen_sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class SdkUtils {
    public static boolean DEBUG = false;

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void startDownload(Context context, String url, String sdcardErrorText) {
        LockScreenUtils.downloadApk(context, url, sdcardErrorText);
    }
}
