package com.daldato.lockscreen.update;

import android.view.View;

import com.daldato.lockscreen_sdk.UpdateNotifier;

class DownloadAskCancelListener implements View.OnClickListener {

    final DownloadAskActivity activity;

    DownloadAskCancelListener(DownloadAskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Closes the prompt first, then reports the decline through UpdateNotifier.
        activity.close();
        UpdateNotifier.onDownloadDeclined();
    }

}
