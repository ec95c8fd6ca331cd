/*
 * Captures, once at construction, a SlideView's scroll position and the geometry of its current
 * child and the neighbors on each side. A width of -1 marks a missing neighbor, and the matching
 * bound then becomes Integer.MIN_VALUE or MAX_VALUE. The view must have a child at its current
 * index.
 */
package com.daldato.lockscreen.theme;

public class ScrollSnapshot {
    final SlideView slideView;
    final int scrollX;
    final int currentIndex;
    final int currentWidth;
    final int prevWidth;
    final int nextWidth;
    final int currentLeft;
    final int viewportCenter;
    final int currentRight;
    final int currentCenter;
    final int lowerBound;
    final int upperBound;

    public ScrollSnapshot(SlideView slideView) {
        this.slideView = slideView;
        scrollX = slideView.getScrollX();
        viewportCenter = scrollX + slideView.viewportWidth / 2;
        currentIndex = slideView.getCurrentIndex();
        currentWidth = slideView.getChildAt(currentIndex).getWidth();
        prevWidth = currentIndex > 0 ? slideView.getChildAt(currentIndex - 1).getWidth() : -1;
        nextWidth = currentIndex < slideView.getChildCount() - 1 ? slideView.getChildAt(currentIndex + 1).getWidth() : -1;
        currentLeft = slideView.currentChildLeft;
        currentRight = slideView.currentChildLeft + currentWidth;
        currentCenter = slideView.currentChildLeft + currentWidth / 2;
        // Each bound lies at roughly the neighbor's center, spacing included; with left 0, all
        // widths 300 and spacing 20, lowerBound is -170 and upperBound is 470.
        lowerBound = prevWidth < 0 ? Integer.MIN_VALUE : slideView.currentChildLeft - prevWidth + prevWidth / 2 - slideView.getChildSpacing();
        upperBound = nextWidth < 0 ? Integer.MAX_VALUE : slideView.currentChildLeft + currentWidth + nextWidth / 2 + slideView.getChildSpacing();
    }
}
