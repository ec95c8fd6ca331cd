/*
 * Callbacks from a SlideView on page selection and scroll progress.
 */
package com.daldato.lockscreen.theme;

public interface SlideListener {
    public void onPageSelected(SlideView view, int index);

    public void onPageScrolled(SlideView view, int state, int position);
}
