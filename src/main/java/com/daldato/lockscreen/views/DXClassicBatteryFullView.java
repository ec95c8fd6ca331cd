/*
 * An ImageView that draws the filled battery image cropped to the charge level. At levels below
 * 100, onDraw clips the canvas horizontally before the image is drawn. At 100 or above, the whole
 * image shows.
 */
package com.daldato.lockscreen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * the full battery view
 *
 */
public class DXClassicBatteryFullView extends ImageView {
    private int level;
    
    public DXClassicBatteryFullView(Context context) {
        this(context, null);
    }

    public DXClassicBatteryFullView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DXClassicBatteryFullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * set the battery level in percentage
     */
    public void setLevel(int level) {
        // invalidate makes onDraw run again with the new level.
        this.level = level;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (level < 100) {
            int viewWidth = getWidth();
            float viewRate = level / 100.0f;
            // The clip spans the middle half of the view: it starts at a quarter of the width and
            // grows by the level's share of half the width. For a 200 px view at level 40: 0.4 *
            // 100 + 50 = 90, so 90 px are drawn. At level 0, only the first quarter (50 px) shows.
            canvas.clipRect(0, 0, (int) (viewRate * (viewWidth / 2) + viewWidth / 4), getBottom());
        }
        super.onDraw(canvas);
    }
}
