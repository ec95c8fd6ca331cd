// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.LockScreenUtils), which no registry
// serves: the launcher queries, the chosen lock screen and the APK download, done through the platform.
package com.daldato.lockscreen_sdk;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LockScreenUtils {
    public static boolean DEBUG = false;

    static final String DXHOME = "com.daldato.dxhome";
    static final String DXLAUNCHER = "com.daldato.dxlauncher";
    static final String LAUNCHER_ACTION = "com.daldato.dxhome.LAUNCHER";

    public static boolean isLauncherInstalled(Context context) {
        return !getLauncherPackages(context).isEmpty();
    }

    /**
     * True when a launcher that can host a lock screen is installed; with a package name, only that one.
     */
    public static boolean hasLockScreenLauncher(Context context, String packageName) {
        ArrayList<String> launchers = getLauncherPackages(context);
        return packageName == null ? !launchers.isEmpty() : launchers.contains(packageName);
    }

    /**
     * The other packages whose activities answer the action, each once. Never null.
     */
    public static ArrayList<String> queryPackagesByAction(Context context, String action) {
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(new Intent(action), 0);
        ArrayList<String> packages = new ArrayList<String>();
        for (ResolveInfo info : infos) {
            String pkg = info.activityInfo.packageName;
            if (!pkg.equals(context.getPackageName()) && !packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
        return packages;
    }

    /**
     * Puts the preferred launcher first: com.daldato.dxlauncher, then com.daldato.dxhome, then the rest.
     */
    public static void sortPackages(Context context, ArrayList<String> packages) {
        if (packages.remove(DXHOME)) {
            packages.add(0, DXHOME);
        }
        if (packages.remove(DXLAUNCHER)) {
            packages.add(0, DXLAUNCHER);
        }
    }

    public static ArrayList<String> getLauncherPackages(Context context) {
        return queryPackagesByAction(context, LAUNCHER_ACTION);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * DX Home at version code 300 or more, the version that takes themes and lock screens by broadcast.
     */
    public static boolean isLauncherUpToDate(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(DXHOME, 0);
            return info.versionCode >= 300;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setLockScreenPackage(Context context, String packageName, boolean enable) {
        context.getSharedPreferences("lockscreen_sdk", Context.MODE_PRIVATE).edit()
                .putString("lockscreen_package", packageName).commit();
        if (enable) {
            Intent service = new Intent();
            service.setComponent(new ComponentName(packageName,
                    "com.daldato.app.theme.dx_theme.themeapp.LockScreenService"));
            context.startService(service);
        }
    }

    public static void onDetailsClosed(Context context) {
        Log.i("LockScreenUtils", "details closed: " + context.getPackageName());
    }

    public static void downloadApk(Context context, String url, String sdcardErrorText) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(context, sdcardErrorText, Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment() + ".apk");
        request.setMimeType("application/vnd.android.package-archive");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
