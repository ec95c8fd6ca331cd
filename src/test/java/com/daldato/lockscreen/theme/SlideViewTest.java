/*
 * Exercises the paging view on its own: three blank children inside a 320x480 frame, with pages
 * one stride apart, a stride being the viewport width plus getChildSpacing(). moveBy shifts the
 * scroll by hand, and snapToPage and touch flings animate it. ThemeMainTest.runFrames steps the
 * main looper so the animation frames run. The listener records every (state, index) pair passed
 * to onPageScrolled and the largest scrollX seen, so tests can check both the settled position and
 * how far a fling went past it.
 */
package com.daldato.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlideViewTest {
    private SlideView slide;
    private int stride;
    /**
     * Highest scrollX seen in any scroll callback; flingForward resets it so each fling is
     * measured alone.
     */
    private int farthest;
    private final List<int[]> reports = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        slide = new SlideView(activity, null);
        parent.addView(slide);
        activity.setContentView(parent);
        for (int i = 0; i < 3; i++) {
            slide.addView(new View(activity));
        }
        // Measured and laid out by hand so the view has a width before any scrolling; the stride
        // below depends on it.
        slide.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        slide.layout(0, 0, 320, 480);
        // With three pages, the last one starts at 2 * stride.
        stride = 320 + slide.getChildSpacing();
        slide.setOnScrollListener(new SlideListener() {
            @Override
            public void onPageSelected(SlideView view, int index) {
            }

            @Override
            public void onPageScrolled(SlideView view, int state, int index) {
                reports.add(new int[] {state, index});
                farthest = Math.max(farthest, view.getScrollX());
            }
        });
    }

    private int[] lastReport() {
        return reports.get(reports.size() - 1);
    }

    @Test
    public void snapsToTheNearestPage() {
        // Moving 100 px from page 0 is not an edge hit, so false; the snap distance of -100 points
        // back to page 0.
        assertFalse(slide.moveBy(100, 0));
        assertEquals(-100, slide.getSnapDistance());
        slide.moveBy(80, 0);
        // At scroll 180 the asserted distance, stride - 180, points forward to page 1, so page 1
        // is the nearest one here.
        assertEquals(stride - 180, slide.getSnapDistance());
        slide.snapToPage();
        ThemeMainTest.runFrames();
        // After the frames run, the view rests exactly on page 1, and the final report has state
        // 0.
        assertEquals(stride, slide.getScrollX());
        assertEquals(1, slide.getCurrentIndex());
        assertEquals(0, lastReport()[0]);
        assertTrue(reports.stream().anyMatch(r -> r[0] == 4 && r[1] == 1));
    }

    private void flingForward() {
        farthest = 0;
        // x falls from 300 to 150 within 30 ms, a fast leftward swipe that pushes the scroll
        // forward past the last page.
        ThemeMainTest.touch(slide, MotionEvent.ACTION_DOWN, 300, 0);
        ThemeMainTest.touch(slide, MotionEvent.ACTION_MOVE, 250, 10);
        ThemeMainTest.touch(slide, MotionEvent.ACTION_MOVE, 200, 20);
        ThemeMainTest.touch(slide, MotionEvent.ACTION_UP, 150, 30);
        ThemeMainTest.runFrames();
    }

    @Test
    public void endsStopADragAndBounceAFling() {
        // Moving backward from page 0 reports an edge hit and clamps the scroll at 0 instead of
        // going negative.
        assertTrue(slide.moveBy(-50, 0));
        assertEquals(0, slide.getScrollX());
        slide.moveBy(2 * stride, 0);
        flingForward();
        // With overscroll on, the fling carries more than 50 px past the last page, then bounces
        // back to settle on page 2.
        assertTrue(farthest > 2 * stride + 50);
        assertEquals(2 * stride, slide.getScrollX());
        assertEquals(0, lastReport()[0]);
        assertEquals(2, lastReport()[1]);

        slide.overScrollEnabled = false;
        flingForward();
        // With overScrollEnabled off, the same fling never passes the last page's start.
        assertEquals(2 * stride, farthest);
        assertEquals(2 * stride, slide.getScrollX());

        slide.release();
        // release() detaches every child page.
        assertEquals(0, slide.getChildCount());
    }
}
