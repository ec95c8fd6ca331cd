/*
 * Looks up the theme screen's views and animations from an Activity once, at construction, and
 * keeps them in public fields. It registers itself as the click listener of the slider container
 * and three buttons, and as the SlideView's scroll listener. It then forwards those events to
 * whichever listeners are set later, dropping them while none is set.
 */
package com.daldato.lockscreen.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.themepack.R;

public class ThemeViews implements View.OnClickListener, SlideListener {
    public ViewGroup topBar;
    public ViewGroup bottomBar;
    public ViewGroup numberContainer;
    public SlideView slideView;
    public ViewGroup sliderContainer;
    public TextView currentPageText;
    public TextView totalPageText;
    public Button toggleIconButton;
    public Button applyButton;
    public Button applySingleButton;
    public ViewGroup singleButtonGroup;
    public ViewGroup twoButtonGroup;
    public ViewGroup waitingGroup;
    public TextView nameText;
    public TextView infoText;
    /**
     * Enter and exit pairs for the two bars and show and hide for the page number, loaded once and
     * reused on every toggle.
     */
    public Animation topBarEnter;
    public Animation topBarExit;
    public Animation bottomBarEnter;
    public Animation bottomBarExit;
    public Animation numberShow;
    public Animation numberHide;
    public View divider;

    /**
     * Both stay null until their setters run, so events before that are ignored.
     */
    private View.OnClickListener clickListener = null;
    private SlideListener slideListener = null;

    public ThemeViews(Activity context) {
        bindViews(context);
    }

    /**
     * The activity's content view must already contain these ids. bottomBar and each listened view
     * are dereferenced at once, so a missing id throws NullPointerException.
     */
    public void bindViews(Activity context) {
        topBar = (ViewGroup) context.findViewById(R.id.theme_top_bar);
        bottomBar = (ViewGroup) context.findViewById(R.id.theme_bottom_bar);
        // The three button groups are searched only inside bottomBar, so they must be nested in
        // it.
        singleButtonGroup = (ViewGroup) bottomBar.findViewById(R.id.theme_group_button_single);
        twoButtonGroup = (ViewGroup) bottomBar.findViewById(R.id.theme_group_button_two);
        waitingGroup = (ViewGroup) bottomBar.findViewById(R.id.theme_waiting);
        numberContainer = (ViewGroup) context.findViewById(R.id.theme_number);
        currentPageText = (TextView) context.findViewById(R.id.theme_current_page);
        totalPageText = (TextView) context.findViewById(R.id.theme_total_page);
        slideView = (SlideView) context.findViewById(R.id.theme_image_container);
        // Registering this object means SlideView events always pass through the forwarding
        // methods below.
        slideView.setOnScrollListener(this);
        sliderContainer = (ViewGroup) context.findViewById(R.id.theme_slider_container);
        sliderContainer.setOnClickListener(this);
        toggleIconButton = (Button) context.findViewById(R.id.theme_toggle_icon);
        toggleIconButton.setOnClickListener(this);
        applyButton = (Button) context.findViewById(R.id.theme_apply);
        applyButton.setOnClickListener(this);
        applySingleButton = (Button) context.findViewById(R.id.theme_apply_single);
        applySingleButton.setOnClickListener(this);
        nameText = (TextView) context.findViewById(R.id.theme_name);
        infoText = (TextView) context.findViewById(R.id.theme_info);
        topBarEnter = AnimationUtils.loadAnimation(context, R.anim.theme_top_bar_enter);
        topBarExit = AnimationUtils.loadAnimation(context, R.anim.theme_top_bar_exit);
        bottomBarEnter = AnimationUtils.loadAnimation(context, R.anim.theme_bottom_bar_enter);
        bottomBarExit = AnimationUtils.loadAnimation(context, R.anim.theme_bottom_bar_exit);
        numberShow = AnimationUtils.loadAnimation(context, R.anim.theme_number_show);
        numberHide = AnimationUtils.loadAnimation(context, R.anim.theme_number_hide);
        divider = context.findViewById(R.id.theme_divider);
    }

    /**
     * A later call replaces the earlier listener, and passing null silences clicks again.
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSlideListener(SlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * All four sources share this method, so the receiver must tell them apart by the view it
     * gets.
     */
    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void onPageSelected(SlideView slideView, int index) {
        if (slideListener != null) {
            slideListener.onPageSelected(slideView, index);
        }
    }

    @Override
    public void onPageScrolled(SlideView slideView, int state, int position) {
        if (slideListener != null) {
            slideListener.onPageScrolled(slideView, state, position);
        }
    }
}
