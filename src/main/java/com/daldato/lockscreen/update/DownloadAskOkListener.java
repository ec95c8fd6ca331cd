/*
 * Handles the Download button on the update prompt by passing the click to the activity's
 * handleDownloadNow method.
 */
package com.daldato.lockscreen.update;

import android.view.View;

class DownloadAskOkListener implements View.OnClickListener {

    final DownloadAskActivity activity;

    DownloadAskOkListener(DownloadAskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleDownloadNow();
    }
}
