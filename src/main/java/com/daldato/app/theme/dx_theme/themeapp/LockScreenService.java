/*
 * Sets up the lock view manager and the updater when the service is created and tears both down
 * when it is destroyed. onCreate builds the view manager before it registers the screen-off
 * receiver, so a broadcast always finds a manager. It then registers the launcher's own receiver
 * and asks it to check for an update. onDestroy unregisters both receivers before clearing the
 * static instance.
 */
package com.daldato.app.theme.dx_theme.themeapp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.daldato.lockscreen.base.ClassicLockScreenViewManager;
import com.daldato.lockscreen.update.DXUpdateLauncher;
import com.daldato.lockscreen_sdk.LockScreenStats;

/**
 * Runs while this package is the chosen lock screen: locks when the screen turns off, and sets the updater going.
 */
public class LockScreenService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
     * alive.
     */
    public static LockScreenService instance;

    private ClassicLockScreenViewManager viewManager;
    private DXUpdateLauncher updateLauncher;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewManager.lock();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        viewManager = new ClassicLockScreenViewManager(this, null);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        updateLauncher = new DXUpdateLauncher(this);
        updateLauncher.registerNewUpdateReceiver();
        updateLauncher.checkAndNotifyUpdate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, which runs onCreate
        // again and re-registers both receivers.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null: the service is only ever started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        // The launcher itself is passed here, so DXUpdateLauncher is a BroadcastReceiver
        // registered earlier in onCreate.
        unregisterReceiver(updateLauncher);
        instance = null;
        super.onDestroy();
    }

    public void onLockScreenDismissed() {
        LockScreenStats.reportEvent("LockUnlock");
    }
}
