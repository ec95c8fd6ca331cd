/*
 * Hides the moving light when each battery animation ends. While the view is active and the level
 * is below 100, it queues message 401 on the view's handler after 2500 ms, and the hasMessages
 * check keeps at most one such message pending.
 */
package com.daldato.lockscreen.views;

import android.view.View;
import android.view.animation.Animation;

class BatteryAnimationListener implements Animation.AnimationListener {

    final DXClassicBatteryView batteryView;

    BatteryAnimationListener(DXClassicBatteryView batteryView) {
        this.batteryView = batteryView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        batteryView.batteryMoveLight.setVisibility(View.GONE);
        if (batteryView.active && batteryView.level < 100 && !batteryView.handler.hasMessages(401)) {
            batteryView.handler.sendEmptyMessageDelayed(401, 2500L);
        }
    }

}
