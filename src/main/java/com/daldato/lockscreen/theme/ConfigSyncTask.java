/*
 * Background task that fetches the theme config JSON through ThemeMain.fetchJson and caches it in
 * the app's private preferences under key_save_json. SdkUtils.DEBUG selects which endpoint is used
 * and turns on logging of the response.
 */
package com.daldato.lockscreen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldato.lockscreen_sdk.SdkUtils;

class ConfigSyncTask implements Runnable {
    final ThemeMain activity;

    ConfigSyncTask(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String url = SdkUtils.DEBUG ? "http://203.0.113.10:8080/home_config?type=theme"
                : "http://config.example/launcher/theme";
        String requestResult = activity.fetchJson(url);
        if (SdkUtils.DEBUG) {
            Log.i("ThemeMain", "onReceive json=" + requestResult);
        }
        // A null result leaves the cached copy untouched, and an identical result skips the write.
        if (requestResult != null) {
            SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String json = sp.getString("key_save_json", null);
            if (json == null || !json.equals(requestResult)) {
                sp.edit().putString("key_save_json", requestResult).commit();
            }
        }
    }
}
