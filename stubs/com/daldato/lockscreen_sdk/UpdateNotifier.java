// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.UpdateNotifier): the declined download is
// reported to the maker's statistics, so here it is only logged.
package com.daldato.lockscreen_sdk;

import android.util.Log;

public class UpdateNotifier {
    public static void onDownloadDeclined() {
        Log.i("UpdateNotifier", "update download declined");
    }
}
