// Stand-in for the maker's statistics reporter (com.daldato.lockscreen_sdk.StatsReporter), an analytics
// service: it only logs.
package com.daldato.lockscreen_sdk;

import android.content.Context;
import android.util.Log;

public class StatsReporter {
    public static void init(Context context) {
        Log.i("StatsReporter", "init " + context.getPackageName());
    }

    public static void activityStarted() {
        Log.i("StatsReporter", "activity started");
    }

    public static void activityDestroyed() {
        Log.i("StatsReporter", "activity destroyed");
    }

    public static void reportEvent(String event) {
        Log.i("StatsReporter", event);
    }
}
