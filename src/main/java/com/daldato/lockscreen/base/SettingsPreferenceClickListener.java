package com.daldato.lockscreen.base;

import android.preference.Preference;

class SettingsPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final SettingsActivity settingsActivity;

    SettingsPreferenceClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        com.daldato.lockscreen.details.DetailsActivity.handleUseClick(settingsActivity);
        return false;
    }

}
