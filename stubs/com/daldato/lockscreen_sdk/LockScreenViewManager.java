// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.LockScreenViewManager), which no registry
// serves: shows the lock screen view in a window of its own through WindowManager and removes it again,
// disabling the keyguard and vibrating as the should* hooks say.
package com.daldato.lockscreen_sdk;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.view.WindowManager;

import com.daldato.lockscreen_sdk.views.DXLockScreenSDKBaseView;

public abstract class LockScreenViewManager implements LockScreenCallback {
    protected Context context;
    private final LockScreenCallback callback;
    private DXLockScreenSDKBaseView lockView;
    private KeyguardManager.KeyguardLock keyguardLock;

    public LockScreenViewManager(Context context, LockScreenCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public abstract DXLockScreenSDKBaseView createLockScreenView(Context context, LockScreenCallback callback);

    protected void onLock() {
    }

    protected void onUnlock() {
    }

    protected void adjustLayoutParams(WindowManager.LayoutParams lp) {
    }

    protected boolean shouldDisableKeyguard() {
        return false;
    }

    protected boolean shouldShowStatusBar() {
        return true;
    }

    protected boolean shouldVibrate() {
        return false;
    }

    public void lock() {
        if (lockView != null) {
            return;
        }
        lockView = createLockScreenView(context, this);
        lockView.initView(true, 0);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        if (!shouldShowStatusBar()) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        adjustLayoutParams(lp);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(lockView, lp);
        if (shouldDisableKeyguard()) {
            keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                    .newKeyguardLock(context.getPackageName());
            keyguardLock.disableKeyguard();
        }
        onLock();
    }

    public void unlock() {
        if (lockView == null) {
            return;
        }
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(lockView);
        lockView = null;
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        if (shouldVibrate()) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
        }
        onUnlock();
    }

    /**
     * The lock view's request: unlocks, then tells the callback the manager was made with, if any.
     */
    @Override
    public void onUnlockRequested() {
        unlock();
        if (callback != null) {
            callback.onUnlockRequested();
        }
    }
}
