// Stands in for the maker's update library (com.daldato.appupdate): an app store that may show the update.
package com.daldato.appupdate;

import android.content.Intent;

public class MarketApp {
    public Intent intent;

    public MarketApp(Intent intent) {
        this.intent = intent;
    }
}
