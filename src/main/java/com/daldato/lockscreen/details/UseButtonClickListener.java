/*
 * Use button handler that runs the shared static handleUseClick flow, with the details activity as
 * its context.
 */
package com.daldato.lockscreen.details;

import android.view.View;

class UseButtonClickListener implements View.OnClickListener {

    final DetailsActivity detailsActivity;

    UseButtonClickListener(DetailsActivity detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    @Override
    public void onClick(View v) {
        DetailsActivity.handleUseClick(detailsActivity);
    }

}
