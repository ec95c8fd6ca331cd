/*
 * Clears the static DXUpdateLauncher.dialogShowing flag when the launcher's dialog is dismissed,
 * whichever way that happens. It does not touch the launcher instance it holds.
 */
package com.daldato.lockscreen.update;

import android.content.DialogInterface;

class LauncherDismissListener implements DialogInterface.OnDismissListener {

    final DXUpdateLauncher launcher;

    LauncherDismissListener(DXUpdateLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DXUpdateLauncher.dialogShowing = false;
    }
}
