/*
 * Dialog button handler that does nothing on click, so the press has no effect beyond the dialog's
 * own dismissal.
 */
package com.daldato.lockscreen.theme;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final ThemeMain activity;

    NoOpDialogListener(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,
                        int which) {
    }
}
