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
        // Closes the prompt first, tells DXUpdateLauncher of the decline, then reports it through UpdateNotifier.
        activity.close();
        activity.sendDownloadLater();
        UpdateNotifier.onDownloadDeclined();
    }

}
