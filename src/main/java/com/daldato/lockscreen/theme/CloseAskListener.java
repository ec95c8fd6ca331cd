/*
 * Click handler for AskActivity's close control: it saves the don't-show-again choice only when
 * that box is checked, then finishes the activity.
 */
package com.daldato.lockscreen.theme;

import android.view.View;

class CloseAskListener implements View.OnClickListener {
    final AskActivity activity;

    CloseAskListener(AskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.dontShowAgain.isChecked()) {
            activity.saveDontShowAgain();
        }
        activity.finish();
    }
}
