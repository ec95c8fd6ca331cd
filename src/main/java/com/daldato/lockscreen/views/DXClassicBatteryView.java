/*
 * Draws a classic lock-screen battery gauge. setBatteryState takes the charging flag and the
 * level, sets the fill through DXClassicBatteryFullView, positions the battery_current marker, and
 * decides whether the percentage text and the lock screen's carrier view both fit. While the level
 * is below 100, it queues message 401 on a BatteryHandler after 2.5 s; startMoveAnimation slides a
 * light across the filled part. onFinishInflate must have run and setLockScreenView must have been
 * called before setBatteryState, because it dereferences the views both supply.
 */
package com.daldato.lockscreen.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.app.R;

public class DXClassicBatteryView extends LinearLayout {
    private DXClassicBatteryFullView batteryFullView;
    private TextView batteryText;
    View batteryCurrent, batteryCurrentLight, batteryMoveLight;
    private View batteryCurrentStatic;
    
    private TranslateAnimation moveAnimation;
    private DXClassicLockScreenView lockScreenView;
    
    /**
     * level and active keep the last state given to setBatteryState; updateCurrentPosition and
     * createMoveAnimation read them.
     */
    int level = 0;
    boolean active = false;
    Handler handler = new BatteryHandler(this); 
    
    public DXClassicBatteryView(Context context) {
        this(context, null);
    }
    
    public DXClassicBatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up once after inflation. Every later method relies on them
        // being non-null, so the layout must contain all of these ids.
        batteryFullView = (DXClassicBatteryFullView) findViewById(R.id.battery_full);
        batteryCurrent = findViewById(R.id.battery_current);
        batteryCurrentLight = findViewById(R.id.battery_current_light);
        batteryCurrentStatic = findViewById(R.id.battery_current_static);
        batteryMoveLight = findViewById(R.id.battery_move_light);
        batteryText = (TextView) findViewById(R.id.battery_text);
    }
    
    public void setBatteryState(boolean active, int level) {
        this.active = active;
        this.level = level;
        if (active) {
            setVisibility(VISIBLE);
            batteryFullView.setLevel(level);
            batteryCurrentStatic.setVisibility(VISIBLE);
            // The screen width, not the view width, decides whether small-screen rules apply.
            Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int windowWidth = display.getWidth();
            updateCurrentPosition();
            // On screens 240 px wide or narrower, the text and the carrier view are both hidden,
            // so no overlap check is needed.
            if (windowWidth <= 240) {
                batteryText.setVisibility(INVISIBLE);
                lockScreenView.carrierView.setVisibility(INVISIBLE);
            } else {
                int location[] = new int[2];
                lockScreenView.carrierView.getLocationOnScreen(location);
                int batteryLocation[] = new int[2];
                batteryText.getLocationOnScreen(batteryLocation);
                int bottom = location[1] + lockScreenView.carrierView.getHeight();
                // Both views are shown only when the carrier view's bottom on screen sits at or
                // above the top of the battery text. If they would overlap, both are hidden
                // together.
                if (bottom <= batteryLocation[1]) {
                    batteryText.setVisibility(VISIBLE);
                    lockScreenView.carrierView.setVisibility(VISIBLE);
                    // A level of exactly 100 uses the full message; any other level is formatted
                    // into the percentage message.
                    String batteryTextString = level == 100 ? getResources().getString(R.string.battery_full_msg) : 
                        String.format(getResources().getString(R.string.battery_percent_msg), level);
                    batteryText.setText(batteryTextString);
                } else {
                    batteryText.setVisibility(INVISIBLE);
                    lockScreenView.carrierView.setVisibility(INVISIBLE);
                }
            }
            if (level < 100) {
                // The hasMessages check stops repeated state updates from queueing several 401
                // messages, so only one delayed message is pending at a time.
                if (!handler.hasMessages(401)) {
                    handler.sendEmptyMessageDelayed(401, 2500L);
                }
            } else {
                // At full charge, the moving light is hidden, its pending trigger is removed and
                // any running animation is stopped.
                batteryMoveLight.setVisibility(GONE);
                handler.removeMessages(401);
                batteryMoveLight.clearAnimation();
            }
        } else {
            // When the battery is not active, the gauge disappears and the carrier view is always
            // shown again. Any scheduled or running light animation is stopped.
            setVisibility(GONE);
            lockScreenView.carrierView.setVisibility(VISIBLE);
            handler.removeMessages(401);
            batteryMoveLight.clearAnimation();
        }
    }
    
    /**
     * Places the battery_current marker so that its center sits on the fill edge computed the same
     * way as DXClassicBatteryFullView's clip. The marker is hidden when the battery is not active
     * or the level is 0 or 100.
     */
    final void updateCurrentPosition() {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int windowWidth = display.getWidth();
        if (active && level > 0 && level < 100) {
            int viewWidth = getWidth();
            float viewRate = level / 100.0f;
            // the leftMargin of battery_current
            int batteryCurrentLeft = (int) (viewRate * (viewWidth / 2) + viewWidth / 4) - batteryCurrent.getWidth() / 2;
            // The marker is hidden if the left margin is not positive or falls below a quarter of
            // the screen width minus 20. For example, with a 200 px view at level 40 and a 20 px
            // marker, the margin is 90 - 10 = 80. On a 240 px screen the limit is 40, so the
            // marker shows; on a 480 px screen the limit is 100, so it is hidden.
            if (batteryCurrentLeft <= 0 || batteryCurrentLeft < windowWidth / 4 - 20) {
                batteryCurrent.setVisibility(INVISIBLE);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) batteryCurrent
                        .getLayoutParams();
                // Setting the margin assumes the marker's parent is a FrameLayout; any other
                // parent would make this cast throw.
                lp.leftMargin = batteryCurrentLeft;
                batteryCurrent.setLayoutParams(lp);
                batteryCurrent.setVisibility(VISIBLE);
                batteryCurrent.requestLayout();
            }
        } else {
            batteryCurrent.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * The animation is built once and reused, so its distance and duration reflect the level and
     * widths at the first call, not later level changes.
     */
    final void startMoveAnimation() {
        if (moveAnimation == null) {
            moveAnimation = createMoveAnimation();
        }
        batteryMoveLight.setVisibility(VISIBLE);
        batteryMoveLight.startAnimation(moveAnimation);
    }
    
    private TranslateAnimation createMoveAnimation() {
        int viewWidth = getWidth();
        float viewRate = level / 100.0f;
        // the leftMargin of battery_move_light
        int batteryInstantLeft = (int) (viewRate * (viewWidth / 2) + viewWidth / 4) - batteryMoveLight.getWidth();
        // The light starts fully off the left edge at minus its own width and ends with its right
        // edge at the fill edge. For a 200 px view at level 40 and a 20 px light, it moves from
        // -20 to 70.
        TranslateAnimation animation = new TranslateAnimation(-batteryMoveLight.getWidth(), batteryInstantLeft, 0, 0);
        // duration grows with the battery level
        animation.setDuration((long) ((700.0 * (0.25 + 0.5 * viewRate) / 0.75)));
        animation.setAnimationListener(new BatteryAnimationListener(this));
        return animation;
    }

    /**
     * Must be called before setBatteryState, which reads this view's carrierView on every call.
     */
    public void setLockScreenView(DXClassicLockScreenView lockScreenView) {
        this.lockScreenView = lockScreenView;
    }
}
