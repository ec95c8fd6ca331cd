// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.LockscreenUtils), which no registry
// serves: starting DX Home and telling whether its APK can be installed.
package com.daldato.lockscreen_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

public class LockscreenUtils {
    public static boolean DEBUG = false;

    public static boolean isPackageInstalled(Context context, String packageName) {
        return LockScreenUtils.isPackageInstalled(context, packageName);
    }

    public static void startDxHome(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(LockScreenUtils.DXHOME);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The theme is extracted to external storage before the launcher is installed, so it must be mounted.
     */
    public static boolean canInstallLauncher() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
