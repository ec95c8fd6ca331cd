/*
 * Plays a bounce on a SlideView after a fling reaches the end, then hands off to the view's
 * ScrollRunnable to scroll by the over-scroll distance. startBounce sizes the travel from the
 * fling velocity and arms a Scroller that uses this object as its interpolator. It then posts run,
 * which moves the view one frame at a time for as long as the view's scrollState stays 4.
 */
package com.daldato.lockscreen.theme;

import android.view.animation.Interpolator;
import android.widget.Scroller;

class BounceScroller implements Interpolator, Runnable {
    final SlideView slideView;
    private Scroller scroller;
    int extraOffset;
    private int lastX;
    private float phaseOffset;

    public BounceScroller(SlideView slideView) {
        this.slideView = slideView;
        scroller = new Scroller(slideView.getContext(), this);
    }

    @Override
    public float getInterpolation(float input) {
        // A sine quarter-wave shifted by phaseOffset, so progress starts above zero, peaks at 1
        // when input reaches 1 - phaseOffset, then falls back slightly; with bounceOffset 50 and
        // distance 200 it starts at 0.25 and ends near 0.97.
        return (float) Math.sin((phaseOffset + input) * Math.PI / 2);
    }

    public void startBounce(int velocX, int maxScroll, int bounceOffset) {
        boolean forward = velocX > 0;
        velocX = Math.abs(velocX);
        // Converts a velocity in pixels per second over a duration in milliseconds into pixels;
        // 1000 px/s over 300 ms gives about 190 px before the maxScroll cap.
        int distance = (int) (slideView.bounceDuration * 2 * velocX / Math.PI / 1000.0);
        if (distance > maxScroll) {
            distance = maxScroll;
        }
        bounceOffset = Math.abs(bounceOffset);
        // Capping the offset at half the distance keeps the sine ratio at or below 0.5, so the
        // asin below stays in range and phaseOffset stays at or below 1/3.
        if (bounceOffset * 2 > distance) {
            bounceOffset = distance / 2;
        }
        extraOffset = forward ? bounceOffset : -bounceOffset;
        float sin = (float) bounceOffset / distance;
        phaseOffset = (float) (Math.asin(sin) * 2.0 / Math.PI);
        int scrollDistance = forward ? distance : -distance;
        // Only the difference between successive Scroller positions moves the view, so the start
        // value never shifts it.
        lastX = scrollDistance < 0 ? Integer.MAX_VALUE : 0;
        slideView.scrollState = 4;
        scroller.startScroll(lastX, 0, scrollDistance, 0, slideView.bounceDuration);
        slideView.post(this);
    }

    private void stop() {
        slideView.scrollState = -1;
        slideView.reportScrollState(0);
    }

    @Override
    public void run() {
        if (slideView.scrollState != 4) {
            return;
        }

        if (slideView.getChildCount() == 0) {
            stop();
            return;
        }
        boolean more = scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        int delta = lastX - x;
        // The interpolator's first frame already jumps by bounceOffset; adding the opposite-signed
        // extraOffset once cancels that jump, so the view starts moving from rest instead of
        // leaping.
        if (extraOffset != 0) {
            delta += extraOffset;
            extraOffset = 0;
        }
        slideView.moveBy(-delta, 0);
        slideView.invalidate();

        if (more) {
            lastX = x;
            slideView.post(this);
        } else if (slideView.scrollRunnable == null) {
            slideView.scrollRunnable = new ScrollRunnable(slideView);
            slideView.scrollRunnable.start(slideView.getOverScrollDistance());
        } else {
            slideView.scrollRunnable.start(slideView.getOverScrollDistance());
        }
    }
}
