/*
 * Opens the settings activity from the details screen and sets the start_from_lockscreen extra to
 * true on the intent.
 */
package com.daldato.lockscreen.details;

import android.content.Intent;
import android.view.View;

import com.daldato.lockscreen.base.SettingsActivity;

class SettingsLaunchClickListener implements View.OnClickListener {

    final DetailsActivity detailsActivity;

    SettingsLaunchClickListener(DetailsActivity detailsActivity) {
        this.detailsActivity = detailsActivity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(detailsActivity.getApplicationContext(), SettingsActivity.class);
            // NEW_TASK is needed because the start goes through the application context. Any
            // exception is caught and ignored, so a failed start leaves the user on the details
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("start_from_lockscreen", true);
            detailsActivity.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

}
