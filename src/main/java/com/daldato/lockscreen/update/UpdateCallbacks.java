/*
 * Adapts the update library's check, install and download-start callbacks into messages for a
 * Handler. A network error posts code 1, no update posts code 0, and an available update posts
 * code 2, with the version code in arg1, the priority in arg2 and a Bundle holding the description
 * and version name. Before each post, any pending message of the same code is removed, so at most
 * one of each waits in the queue. The other callbacks only write a debug log.
 */
package com.daldato.lockscreen.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldato.appupdate.DownloadStartListener;
import com.daldato.appupdate.InstallListener;
import com.daldato.appupdate.UpdateCheckListener;
import com.daldato.lockscreen_sdk.DebugConfig;

import java.util.Map;

public class UpdateCallbacks implements UpdateCheckListener, InstallListener, DownloadStartListener {

    Handler handler;

    public UpdateCallbacks(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onCheckNetworkError() {
        logStatus("Network error");
        // Dropping an earlier, still-queued error message before sending this one collapses
        // repeated errors into a single delivery.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onUpdateAvailable(int newVersionCode, String newVersionName, String description, int priority, Map paramMap) {
        logStatus("update available, new version code:" + newVersionCode + ", new version name:" + newVersionName + ", description:"
                + description + ", priority:" + priority);
        // Only the newest update details stay queued, so the receiver never applies stale version
        // data after fresh data.
        handler.removeMessages(2);
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = newVersionCode;
        msg.arg2 = priority;
        Bundle data = new Bundle();
        data.putString("DESCRIPTION", description);
        // The Bundle keys must match the ones LauncherHandler reads back; otherwise the
        // description and version name arrive as null.
        data.putString("NEW_VERSION_NAME", newVersionName);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    @Override
    public void onNoUpdate() {
        logStatus("no update");
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onStartDownload() {
        logStatus("start to download");
    }

    @Override
    public void onNoUpdateAvailable() {
        logStatus("no update available");
    }

    @Override
    public void onApkNotFound() {
        logStatus("apk not found");
    }

    @Override
    public void onInvalidApk() {
        logStatus("invalid apk");
    }

    @Override
    public void onVersionTooOld() {
        logStatus("version too old");
    }

    @Override
    public void onStartInstall() {
        logStatus("start to install");
    }

    /**
     * Logs under a fixed tag, and only when DebugConfig.DEBUG is set.
     */
    private void logStatus(String status) {
        if (DebugConfig.DEBUG) {
            Log.i("DXUpdateLauncherCallbacks", status);
        }
    }

}
