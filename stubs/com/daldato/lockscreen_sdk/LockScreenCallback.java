// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.LockScreenCallback), which no registry
// serves: what a lock screen view calls to ask its manager to unlock.
package com.daldato.lockscreen_sdk;

public interface LockScreenCallback {
    void onUnlockRequested();
}
