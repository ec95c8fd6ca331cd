/*
 * Scrolls a SlideView by a fixed pixel distance at constant speed, reposting itself each frame
 * while scrollState stays 4. When time runs out it resets the state to -1 and reports it.
 * BounceScroller uses it to move back by the over-scroll distance.
 */
package com.daldato.lockscreen.theme;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

class ScrollRunnable implements Runnable {
    final SlideView slideView;
    private int lastX;
    private Scroller scroller;

    public ScrollRunnable(SlideView slideView) {
        this.slideView = slideView;
        LinearInterpolator interpolator = new LinearInterpolator();
        scroller = new Scroller(slideView.getContext(), interpolator);
    }

    public void start(int distance) {
        // Duration grows linearly with distance: with 2 ms per pixel and a 100 ms base, a distance
        // of -150 runs for 400 ms.
        int duration = Math.abs(distance) * slideView.scrollDurationPerPixel + slideView.scrollDurationBase;
        lastX = distance < 0 ? Integer.MAX_VALUE : 0;
        slideView.scrollState = 4;
        scroller.startScroll(lastX, 0, distance, 0, duration);
        slideView.post(this);
    }

    private void stop() {
        slideView.scrollState = -1;
        slideView.reportScrollState(0);
    }

    @Override
    public void run() {
        // Any other state, such as another scroller having taken over, ends this loop without
        // reposting.
        if (slideView.scrollState != 4) {
            return;
        }

        // With no children there is nothing to move, so it stops at once and reports the idle
        // state.
        if (slideView.getChildCount() == 0) {
            stop();
            return;
        }
        boolean more = scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        int delta = lastX - x;
        slideView.moveBy(-delta, 0);
        slideView.invalidate();

        if (more) {
            lastX = x;
            slideView.post(this);
        } else {
            stop();
        }
    }
}
