/*
 * Empty click handler for a dialog button. A click runs no code, and the stored settings activity
 * is never read.
 */
package com.daldato.lockscreen.base;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    CancelDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
