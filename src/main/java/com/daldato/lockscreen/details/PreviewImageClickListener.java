/*
 * Image tap handler that opens the same preview as the preview button, through
 * openPreviewActivity.
 */
package com.daldato.lockscreen.details;

import android.view.View;

class PreviewImageClickListener implements View.OnClickListener {

    final DetailsActivity detailsActivity;

    PreviewImageClickListener(DetailsActivity detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    @Override
    public void onClick(View v) {
        detailsActivity.openPreviewActivity();
    }

}
