/*
 * Dialog key listener that consumes only the search key; every other key returns false and passes
 * on to normal handling.
 */
package com.daldato.lockscreen.theme;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener implements DialogInterface.OnKeyListener {
    final ThemeMain activity;

    SearchKeyListener(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog,
                         int keyCode, KeyEvent event) {
        // The value stays false unless the search key matched.
        boolean intercepted = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                intercepted = true;
                break;
        }

        return intercepted;
    }
}
