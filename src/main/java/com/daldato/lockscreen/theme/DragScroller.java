/*
 * Animates a fling on a SlideView with a linear Scroller, moving the view each frame until the
 * time runs out or moveBy returns true. On a true return it can pass the leftover velocity to the
 * view's BounceScroller when both overScrollEnabled and bounceEnabled are set. Otherwise it
 * settles by snapping to a page or stopping. startFling sets scrollState to 4, the only state run
 * acts on.
 */
package com.daldato.lockscreen.theme;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

class DragScroller implements Runnable {
    final SlideView slideView;
    private final Scroller scroller;
    /**
     * Signed fling velocity supplied by the caller; it is scaled by the remaining time and passed
     * to the bounce.
     */
    int velocity;
    private int lastX;

    DragScroller(SlideView slideView) {
        this.slideView = slideView;
        LinearInterpolator interpolator = new LinearInterpolator();
        scroller = new Scroller(slideView.getContext(), interpolator);
    }

    void startFling(int distance, int duration) {
        this.lastX = distance < 0 ? Integer.MAX_VALUE : 0;
        scroller.startScroll(this.lastX, 0, distance, 0, duration);
        slideView.scrollState = 4;
        slideView.post(this);
    }

    private void stop() {
        slideView.scrollState = -1;
        slideView.reportScrollState(0);
        // Also drops any pending post of this runnable, so no stale frame runs after stopping.
        slideView.removeCallbacks(this);
    }

    private void settle() {
        // A non-zero snap distance means the view is between pages, so it snaps instead of
        // stopping.
        if (slideView.getSnapDistance() != 0) {
            slideView.snapToPage();
        } else {
            stop();
        }
    }

    @Override
    public void run() {
        switch (slideView.scrollState) {
            case 4:
                boolean more = scroller.computeScrollOffset();
                int x = scroller.getCurrX();
                int delta = this.lastX - x;
                // Clamps each frame's step to the content width minus one, so one frame never
                // moves a full page; with width 720 and no padding the cap is 719 px.
                delta = delta > 0
                        ? Math.min(slideView.getWidth() - slideView.getPaddingRight() - slideView.getPaddingLeft() - 1, delta)
                        : Math.max(-(slideView.getWidth() - slideView.getPaddingRight() - slideView.getPaddingLeft() - 1), delta);
                boolean atEnd = slideView.moveBy(-delta, 0);

                if (more && !atEnd) {
                    slideView.invalidate();
                    this.lastX = x;
                    slideView.post(this);
                } else if (atEnd) {
                    if (slideView.overScrollEnabled && slideView.bounceEnabled) {
                        int bounceOver = slideView.getOverScrollDistance();
                        // Multiplication comes before the integer division to keep precision;
                        // velocity 2000 with 100 of 400 ms passed gives 2000*300/400 = 1500.
                        int remainingVelocity = velocity * (scroller.getDuration() - scroller.timePassed()) / scroller.getDuration();

                        if (slideView.bounceScroller == null) {
                            slideView.bounceScroller = new BounceScroller(slideView);
                        }
                        if (bounceOver != 0) {
                            // The bounce may travel at most half the content width.
                            slideView.bounceScroller.startBounce(remainingVelocity, (slideView.getWidth() - slideView.getPaddingRight() - slideView.getPaddingLeft() - 1) / 2, bounceOver);
                        } else {
                            settle();
                        }
                    } else {
                        settle();
                    }
                } else {
                    settle();
                }
        }
    }
}
