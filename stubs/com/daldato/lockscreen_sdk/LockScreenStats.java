// Stand-in for the maker's lock screen statistics (com.daldato.lockscreen_sdk.LockScreenStats), an analytics
// service: it only logs the events.
package com.daldato.lockscreen_sdk;

import android.util.Log;

public class LockScreenStats {
    public static void reportEvent(String event) {
        Log.i("LockScreenStats", event);
    }
}
