/*
 * Runs on the main looper, so a delayed 401 message starts the battery view's move animation on
 * the UI thread; all other messages are ignored.
 */
package com.daldato.lockscreen.views;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BatteryHandler extends Handler {

    final DXClassicBatteryView batteryView;

    BatteryHandler(DXClassicBatteryView batteryView) {
        super(Looper.getMainLooper());
        this.batteryView = batteryView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 401) {
            batteryView.startMoveAnimation();
        }
    }

}
