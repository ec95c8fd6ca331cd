/*
 * Turns a bare activity into a host for the download question. onCreate shows the dialog that
 * DetailsActivity builds and makes the activity its dismiss listener, so every way of closing the
 * dialog, whether a button, back or cancel, also finishes the activity.
 */
package com.daldato.lockscreen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.daldato.lockscreen.details.DetailsActivity;

/**
 * Opened from the "no DX Home" notification: asks whether to download DX Home, and closes when answered.
 */
public class DownloadDXHomeAskActivity extends Activity implements DialogInterface.OnDismissListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialog dlg = DetailsActivity.createDxHomeDialog(this, null);
        dlg.setOnDismissListener(this);
        dlg.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
