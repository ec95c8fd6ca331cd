/*
 * Main-thread message handler for ThemeMain. Message 0 toggles the slider, and message 1 refreshes
 * pages around the current page.
 */
package com.daldato.lockscreen.theme;

import android.os.Handler;
import android.os.Message;

class ThemeHandler extends Handler {
    final ThemeMain activity;

    ThemeHandler(ThemeMain activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.toggleSlider();
                break;
            case 1:
                // Shows the previous page first, then the current page, then the page two back.
                activity.showPage(activity.currentPage - 1);
                activity.showPage(activity.currentPage);
                activity.showPage(activity.currentPage - 2);
                break;
        }
    }
}
