/*
 * Dialog button handler that closes the owning ThemeMain, whichever button it is attached to.
 */
package com.daldato.lockscreen.theme;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final ThemeMain activity;

    FinishDialogListener(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
