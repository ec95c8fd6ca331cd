/*
 * Handles the cancel button on the progress dialog: it asks the UpdateManager to cancel the
 * download, then closes the activity.
 */
package com.daldato.lockscreen.update;

import android.view.View;

class DownloadProgressCancelListener implements View.OnClickListener {

    final DownloadProgressActivity activity;

    DownloadProgressCancelListener(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.updater.cancelDownload();
        activity.finish();
    }
}
