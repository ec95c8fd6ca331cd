/*
 * Negative-button handler for the launcher download dialog. It runs no code, and the dialog closes
 * on the click.
 */
package com.daldato.lockscreen.details;

import android.content.DialogInterface;

final class CancelDialogClickListener  implements DialogInterface.OnClickListener {

    CancelDialogClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
