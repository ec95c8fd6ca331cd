/*
 * Takes the added package's name from the scheme-specific part of the intent's data URI. It
 * accepts that package when it is the launcher package itself or one of the packages that answer
 * the launcher action at the moment the broadcast arrives.
 */
package com.daldato.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Registered by ThemeMain while it is open: when the added package is a launcher, ThemeMain
 * applies the theme directly.
 */
class PackageAddedReceiver extends BroadcastReceiver {
    final ThemeMain activity;

    PackageAddedReceiver(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        ArrayList<String> launchers = ThemeMain.queryPackagesForAction(context, "com.daldato.dxhome.LAUNCHER");
        // A missing data URI gives a null name, which fails the equals test and, in practice, the
        // contains test as well.
        if ("com.daldato.dxhome".equals(pkg) || (launchers != null && launchers.contains(pkg))) {
            // detectLauncher resets applyDirectly, so it runs first.
            activity.detectLauncher();
            ThemeMain.applyDirectly = true;
            activity.applyTheme();
        }
    }
}
