/*
 * Applies progress-dialog updates on the looper of the thread that created it. Code 1 finishes the
 * activity, code 2 sets the progress bar to arg1, and other codes are ignored. The codes match the
 * ones DownloadProgressActivity sends.
 */
package com.daldato.lockscreen.update;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

    final DownloadProgressActivity activity;

    ProgressHandler(DownloadProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.finish();
                break;
            case 2:
                activity.progressBar.setProgress(msg.arg1);
                break;
            default:
                break;
        }
    }
}
