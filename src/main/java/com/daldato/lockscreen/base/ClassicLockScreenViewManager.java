/*
 * Manages the classic lock-screen window on top of the SDK's LockScreenViewManager. It builds the
 * classic view, adjusts the window parameters and reacts to lock and unlock. On unlock it runs the
 * base handling first. It then posts a download-prompt notification if no launcher is found, and
 * finally tells the running LockScreenService instance that the screen was dismissed. The policy
 * hooks fix the behaviour: the keyguard is disabled, there is no status bar and no vibration. The
 * window only switches to showing the wallpaper for background type "1" with a live wallpaper set.
 */
package com.daldato.lockscreen.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.WindowManager;

import com.daldato.app.theme.dx_theme.themeapp.LockScreenService;
import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen.activity.DownloadDXHomeAskActivity;
import com.daldato.lockscreen.views.DXClassicLockScreenView;
import com.daldato.lockscreen_sdk.LockScreenCallback;
import com.daldato.lockscreen_sdk.LockScreenUtils;
import com.daldato.lockscreen_sdk.LockScreenViewManager;
import com.daldato.lockscreen_sdk.views.DXLockScreenSDKBaseView;

public class ClassicLockScreenViewManager extends LockScreenViewManager {

    public ClassicLockScreenViewManager(Context context, LockScreenCallback callback) {
        super(context, callback);
    }

    @Override
    public DXLockScreenSDKBaseView createLockScreenView(Context context, LockScreenCallback callback) {
        // Each call returns a new DXClassicLockScreenView bound to the given callback.
        return new DXClassicLockScreenView(context, callback);
    }

    @Override
    protected void onLock() {
        super.onLock();
        if (LockScreenUtils.DEBUG) {
            Log.i("ClassicLockScreenViewManager", "onLock");
        }
    }

    @Override
    protected void onUnlock() {
        super.onUnlock();
        ensureDxHomeInstalled();
        // The static service instance may be null, so it is checked before use to avoid a
        // NullPointerException.
        if (LockScreenService.instance != null) {
            LockScreenService.instance.onLockScreenDismissed();
        }
    }

    protected void ensureDxHomeInstalled() {
        // The notification is posted only when both LockScreenUtils checks return false.
        if (!LockScreenUtils.isLauncherInstalled(context) && !LockScreenUtils.hasLockScreenLauncher(context, null))
            showNoDxHomeNotification();
    }

    private void showNoDxHomeNotification() {
        NotificationManager notifMng = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Resources res = context.getResources();
        CharSequence title = res.getText(R.string.no_dxhome_notification_title);

        CharSequence msg = res.getText(R.string.no_dxhome_notification_msg);

        // Builds a silent notification: no sound, no vibration, no default effects and a zero
        // timestamp. Auto-cancel removes it once it is tapped.
        Notification notif = new Notification();
        notif.icon = R.drawable.lockscreen_no_dxhome;
        notif.when = 0;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        notif.defaults = 0;
        notif.sound = null;
        notif.vibrate = null;
        notif.tickerText = title;

        Intent intent = new Intent(context, DownloadDXHomeAskActivity.class);
        // The pending intent may start the activity outside any existing task, so NEW_TASK is
        // added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces its extras, so
        // repeated unlocks do not pile up separate intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (pendingIntent != null) {
            notif.setLatestEventInfo(context, title, msg, pendingIntent);
            // The fixed id 826 replaces any earlier notification of this kind instead of stacking
            // a new one.
            notifMng.notify(826, notif);
        }
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams lp) {
        if ("1".equals(SettingsActivity.getBackgroundType(context))
                && WallpaperManager.getInstance(context).getWallpaperInfo() != null) {
            // TYPE_PHONE together with FLAG_SHOW_WALLPAPER lets the system wallpaper show behind
            // the lock-screen window.
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER;
        }
    }

    @Override
    protected boolean shouldDisableKeyguard() {
        return true;
    }

    @Override
    protected boolean shouldShowStatusBar() {
        return false;
    }

    @Override
    protected boolean shouldVibrate() {
        return false;
    }

}
