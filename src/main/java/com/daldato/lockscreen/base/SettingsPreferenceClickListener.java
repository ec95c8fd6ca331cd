/*
 * Click handler for a settings preference that runs the same activation flow as the details
 * screen's use button.
 */
package com.daldato.lockscreen.base;

import android.preference.Preference;

import com.daldato.lockscreen.details.DetailsActivity;

class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity settingsActivity;

    SettingsPreferenceClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DetailsActivity.handleUseClick(settingsActivity);
        // Returning false leaves the click unconsumed, so default preference click handling still
        // runs.
        return false;
    }

}
