/*
 * A dialog button listener that takes no action on click, so the button has no effect beyond what
 * the dialog does by default.
 */
package com.daldato.lockscreen.update;

import android.content.DialogInterface;

class LauncherNoOpClickListener implements DialogInterface.OnClickListener {

    final DXUpdateLauncher launcher;

    LauncherNoOpClickListener(DXUpdateLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
