/*
 * Handles the continue button by only finishing the progress activity, without calling
 * cancelDownload as the cancel button does.
 */
package com.daldato.lockscreen.update;

import android.view.View;

class DownloadProgressContinueListener implements View.OnClickListener {

    final DownloadProgressActivity activity;

    DownloadProgressContinueListener(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
