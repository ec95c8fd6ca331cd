/*
 * Forwards changes of a boolean background preference to the settings activity and always returns
 * true, so the preference keeps the new value.
 */
package com.daldato.lockscreen.base;

import android.preference.Preference;

class BackgroundPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingsActivity settingsActivity;

    BackgroundPreferenceChangeListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, Object newValue) {
        // newValue must be a Boolean; any other type throws ClassCastException here before the
        // activity is told.
        settingsActivity.onBackgroundPreferenceChanged((Boolean)newValue);
        return true;
    }
}
