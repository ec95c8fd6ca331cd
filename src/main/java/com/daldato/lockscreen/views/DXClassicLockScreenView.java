/*
 * Inflates the layout in initView, fills the carrier label and chooses the background from the
 * stored type. It follows battery broadcasts only while attached to a window. The receiver writes
 * to batteryView, which initView sets, so initView has to run before the view is attached. The
 * unlock button routes through onClick to the callback given to the constructor.
 */
package com.daldato.lockscreen.views;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.app.R;
import com.daldato.lockscreen.base.CarrierTextProvider;
import com.daldato.lockscreen.base.SettingsActivity;
import com.daldato.lockscreen_sdk.LockScreenCallback;
import com.daldato.lockscreen_sdk.views.DXLockScreenSDKBaseView;

/**
 * The classic lock screen: carrier label, battery strip and an unlock button over the chosen background.
 * A preview has no callback, so its button does nothing.
 */
public class DXClassicLockScreenView extends DXLockScreenSDKBaseView implements View.OnClickListener {
    TextView carrierView;
    private DXClassicBatteryView batteryView;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // active while plugged in, the level in percent
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryView.setBatteryState(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0,
                    intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale);
        }
    };

    public DXClassicLockScreenView(Context context, LockScreenCallback callback) {
        super(context, callback);
    }

    @Override
    public void initView(boolean locking, int flags) {
        LayoutInflater.from(getContext()).inflate(R.layout.lockscreen_classic_view, this);
        carrierView = (TextView) findViewById(R.id.lockscreen_carrier);
        CarrierTextProvider carrierText = new CarrierTextProvider();
        carrierText.setContext(getContext());
        carrierView.setText(carrierText.getCarrierText(getContext()));

        batteryView = (DXClassicBatteryView) findViewById(R.id.lockscreen_battery);
        batteryView.setLockScreenView(this);
        findViewById(R.id.lockscreen_unlock_btn).setOnClickListener(this);

        // "1" the wallpaper (a live one shows through the window), "2" the picture the settings saved
        String type = SettingsActivity.getBackgroundType(getContext());
        if ("1".equals(type)) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
            // getWallpaperInfo is non-null only for a live wallpaper, and in that case the
            // background is cleared; otherwise the static wallpaper drawable is drawn.
            setBackgroundDrawable(wallpaperManager.getWallpaperInfo() != null ? null : wallpaperManager.getDrawable());
        } else if ("2".equals(type)) {
            // Decodes the same CUSTOM_BACKGROUND_FILE that SettingsActivity copies into the app's
            // files directory.
            setBackgroundDrawable(new BitmapDrawable(getResources(),
                    getContext().getFileStreamPath(SettingsActivity.CUSTOM_BACKGROUND_FILE).getPath()));
        } else {
            // Any other value, including the default "0", uses the bundled drawable.
            setBackgroundResource(R.drawable.lockscreen_background);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so the two calls pair up;
        // ACTION_BATTERY_CHANGED is sticky, so the current level arrives right after registering.
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(batteryReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onUnlockRequested();
        }
    }
}
