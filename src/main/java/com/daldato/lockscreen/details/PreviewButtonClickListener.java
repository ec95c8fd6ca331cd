/*
 * Preview button handler that opens the preview through openPreviewActivity, which swallows any
 * start failure.
 */
package com.daldato.lockscreen.details;

import android.view.View;

class PreviewButtonClickListener implements View.OnClickListener {

    final DetailsActivity detailsActivity;

    PreviewButtonClickListener(DetailsActivity detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    @Override
    public void onClick(View v) {
        detailsActivity.openPreviewActivity();
    }

}
