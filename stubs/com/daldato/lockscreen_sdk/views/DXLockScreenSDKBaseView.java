// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.views.DXLockScreenSDKBaseView), which no
// registry serves: the base of a lock screen view, holding the callback that asks its manager to unlock
// (null in a preview).
package com.daldato.lockscreen_sdk.views;

import android.content.Context;
import android.widget.FrameLayout;

import com.daldato.lockscreen_sdk.LockScreenCallback;

public abstract class DXLockScreenSDKBaseView extends FrameLayout {
    protected final LockScreenCallback callback;

    public DXLockScreenSDKBaseView(Context context, LockScreenCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Builds the view's content. locking is true in the lock window, false in a preview; flags is 0 (the
     * manager defines none).
     */
    public abstract void initView(boolean locking, int flags);
}
