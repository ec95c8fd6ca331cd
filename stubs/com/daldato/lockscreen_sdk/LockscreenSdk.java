// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.LockscreenSdk): the update ask's
// cancellation is reported to the maker's statistics, so here it is only logged.
package com.daldato.lockscreen_sdk;

import android.util.Log;

public class LockscreenSdk {
    public static void onUpdateAskCancelled() {
        Log.i("LockscreenSdk", "update ask cancelled");
    }
}
