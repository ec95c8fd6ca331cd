// Stand-in for the maker's lock screen SDK's background choice (com.daldato.lockscreen_sdk), which no registry
// serves: set on the background type ListPreference, it stores the chosen type and then tells the callback.
package com.daldato.lockscreen_sdk;

import android.preference.ListPreference;
import android.preference.Preference;

public class BackgroundChoice implements Preference.OnPreferenceChangeListener {
    private final BackgroundSelectCallback callback;

    public BackgroundChoice(BackgroundSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // stored before the callback runs, so that it reads the new type
        ((ListPreference) preference).setValue((String) newValue);
        callback.onBackgroundSelect(true);
        return false;
    }
}
