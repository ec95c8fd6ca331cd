/*
 * Turns touches into scroll offsets and page changes. onTouchEvent feeds drag deltas to moveBy and
 * hands the release velocity to settle. settle chooses a return from over-scroll, a fling to the
 * next page boundary, or a snap to the nearest page. The helpers run as callbacks posted on this
 * view, which is why touch down removes all of them. moveBy advances currentIndex and
 * currentChildLeft as the scroll crosses page centres, while onMeasure and release recompute or
 * reset them.
 */
package com.daldato.lockscreen.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Horizontal pager: children sit side by side, each as wide as the viewport, childSpacing apart.
 * A drag moves the pages, a release flings on to the next or previous page (DragScroller) and
 * settles on a page (ScrollRunnable), bouncing at an end (BounceScroller). While scrolling the
 * listener gets state 4 with the zero-based current page, and 0 when it stops. A tap is handed to
 * the parent as a click.
 */
public class SlideView extends ViewGroup {
    /**
     * Set to 1 on touch down and to -1 when settle has nothing to run or release clears the view;
     * moveBy allows over-scroll only while it is 4.
     */
    int scrollState = -1;
    /**
     * Scroll position of the current page's left edge; because every child is viewport-wide, it
     * equals currentIndex times the viewport width plus spacing.
     */
    int currentChildLeft = 0;
    /**
     * Width inside the padding, to which every child is measured; it is 0 until the first measure.
     */
    int viewportWidth = 0;
    boolean overScrollEnabled = true;
    boolean bounceEnabled = true;
    int bounceDuration = 300;
    int scrollDurationPerPixel = 1;
    int scrollDurationBase = 100;
    BounceScroller bounceScroller;
    ScrollRunnable scrollRunnable;
    private DragScroller dragScroller = new DragScroller(this);
    private SlideListener listener;
    private int currentIndex = 0;
    /**
     * 8 dp in pixels, for example 16 at density 2.
     */
    private int childSpacing;
    private int touchSlop;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX is used for the touch-slop test, and lastX gives the per-event delta.
     */
    private int downX;
    private int lastX;
    private boolean dragging = false;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        childSpacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnScrollListener(SlideListener listener) {
        this.listener = listener;
    }

    int getChildSpacing() {
        return childSpacing;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    void reportScrollState(int state) {
        if (listener != null) {
            listener.onPageScrolled(this, state, currentIndex);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewportWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(viewportWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Re-derives the page origin for the new width: page 2 at width 480 with spacing 16 gives
        // 992.
        currentChildLeft = currentIndex * (viewportWidth + childSpacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            // Each child starts one stride after the previous one, so page i starts at the left
            // padding plus i times (width plus spacing).
            left += child.getMeasuredWidth() + childSpacing;
        }
    }

    private int getMaxScroll() {
        // The last page's left edge, for example 992 for 3 children at width 480 with spacing 16;
        // with zero or one child it is 0.
        return Math.max(0, (getChildCount() - 1) * (viewportWidth + childSpacing));
    }

    /**
     * Scrolls by dx (positive towards the next page). A drag stops at an end; a fling or bounce
     * (state 4) goes past it by at most half the viewport when over-scroll is on. Returns true
     * when the move reached past an end.
     */
    boolean moveBy(int dx, int dy) {
        if (getChildCount() == 0) {
            // With no children nothing moves, and the call reports the end as reached.
            return true;
        }
        // The allowance is half the viewport, 240 at width 480, and only in state 4; any other
        // state clamps exactly at the ends.
        int over = overScrollEnabled && scrollState == 4 ? viewportWidth / 2 : 0;
        int x = getScrollX() + dx;
        // atEnd is tested on the unclamped target, so it is true even when the clamp stopped the
        // view at an edge.
        boolean atEnd = x < 0 || x > getMaxScroll();
        scrollTo(Math.max(-over, Math.min(getMaxScroll() + over, x)), 0);
        // The current page changes once the viewport's centre reaches a neighbour's centre.
        ScrollSnapshot snapshot = new ScrollSnapshot(this);
        // Loops because one large dx can cross several page centres; each pass moves one page and
        // takes a fresh snapshot.
        while (snapshot.viewportCenter >= snapshot.upperBound || snapshot.viewportCenter <= snapshot.lowerBound) {
            if (snapshot.viewportCenter >= snapshot.upperBound) {
                currentChildLeft += snapshot.currentWidth + childSpacing;
                currentIndex++;
            } else {
                currentChildLeft -= snapshot.prevWidth + childSpacing;
                currentIndex--;
            }
            snapshot = new ScrollSnapshot(this);
        }
        reportScrollState(4);
        return atEnd;
    }

    /**
     * Distance from the scroll position to the nearest page.
     */
    int getSnapDistance() {
        if (getChildCount() == 0) {
            return 0;
        }
        ScrollSnapshot snapshot = new ScrollSnapshot(this);
        int target = snapshot.currentLeft;
        // Rounds to the neighbour whose side the viewport centre has crossed, but only when that
        // neighbour's width in the snapshot is non-negative.
        if (snapshot.viewportCenter > snapshot.currentRight && snapshot.nextWidth >= 0) {
            target = snapshot.currentRight + childSpacing;
        } else if (snapshot.viewportCenter < snapshot.currentLeft && snapshot.prevWidth >= 0) {
            target = snapshot.currentLeft - childSpacing - snapshot.prevWidth;
        }
        // Signed: a negative result scrolls back, a positive one scrolls forward.
        return target - snapshot.scrollX;
    }

    /**
     * Distance that brings an over-scrolled view back to its end; 0 inside the ends.
     */
    int getOverScrollDistance() {
        int x = getScrollX();
        // Clamps X into 0 to max and returns the difference: X -100 gives 100, and max plus 50
        // gives -50.
        return Math.max(0, Math.min(getMaxScroll(), x)) - x;
    }

    void snapToPage() {
        startScroll(getSnapDistance());
    }

    private void startScroll(int distance) {
        if (scrollRunnable == null) {
            scrollRunnable = new ScrollRunnable(this);
        }
        scrollRunnable.start(distance);
    }

    /**
     * velocity in pixels per second, positive towards the next page.
     */
    private void settle(int velocity) {
        int stride = viewportWidth + childSpacing;
        // A return from over-scroll takes priority; a fling starts only inside the ends, and a
        // zero stride before the first measure prevents division by zero.
        if (getOverScrollDistance() != 0) {
            startScroll(getOverScrollDistance());
        } else if (Math.abs(velocity) >= minFlingVelocity && stride > 0) {
            int x = getScrollX();
            // The next boundary in the fling's direction, using floor division so negative X
            // works: with stride 496, X 600 gives page 2 forward or page 1 backward, and X 496
            // backward gives page 0.
            int page = velocity > 0 ? Math.floorDiv(x, stride) + 1 : -Math.floorDiv(-x, stride) - 1;
            int distance = page * stride - x;
            dragScroller.velocity = velocity;
            // The duration is distance over speed in milliseconds, with a minimum of 1: 392 px at
            // 2000 px/s gives 196.
            dragScroller.startFling(distance, Math.max(1, Math.abs(distance) * 1000 / Math.abs(velocity)));
        } else if (getSnapDistance() != 0) {
            snapToPage();
        } else {
            // Already resting on a page, so scrolling simply ends.
            scrollState = -1;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily for each gesture and recycled on up or cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running scroll; the finger takes over.
                scrollState = 1;
                removeCallbacks(dragScroller);
                if (scrollRunnable != null) {
                    removeCallbacks(scrollRunnable);
                }
                if (bounceScroller != null) {
                    removeCallbacks(bounceScroller);
                }
                downX = x;
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop do not count as a drag, so a short tap remains a
                // click.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left gives a positive dx, which scrolls towards the next
                    // page.
                    moveBy(lastX - x, 0);
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Negated so that a leftward swipe, which has a negative X velocity, gives a
                // positive velocity towards the next page.
                int velocity = -(int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // Only an up without a drag counts as a tap; a cancel never clicks.
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    ((View) getParent()).performClick();
                }
                // A tap settles with velocity 0, so it can only snap or return from over-scroll.
                settle(dragging ? velocity : 0);
                dragging = false;
                break;
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Lets the pages go.
     */
    void release() {
        scrollState = -1;
        // Clears the pages and resets the index, the page origin and the scroll, so a new set of
        // children starts on page 0.
        removeAllViews();
        currentIndex = 0;
        currentChildLeft = 0;
        scrollTo(0, 0);
    }
}
