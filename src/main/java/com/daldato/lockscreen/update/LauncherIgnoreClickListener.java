/*
 * A dialog button listener whose onClick does nothing. Any closing that follows a click is left to
 * the dialog itself.
 */
package com.daldato.lockscreen.update;

import android.content.DialogInterface;

class LauncherIgnoreClickListener implements DialogInterface.OnClickListener {

    final DXUpdateLauncher launcher;

    LauncherIgnoreClickListener(DXUpdateLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
