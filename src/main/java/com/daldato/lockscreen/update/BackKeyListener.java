/*
 * Consumes the back key only while DXUpdateLauncher.updatePriority is 2; it returns false for
 * every other key and priority, so the dialog handles those as usual.
 */
package com.daldato.lockscreen.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Update dialogs ignore back for a priority 2 update, as DownloadAskActivity.onBackPressed does.
 */
class BackKeyListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && DXUpdateLauncher.updatePriority == 2;
    }
}
