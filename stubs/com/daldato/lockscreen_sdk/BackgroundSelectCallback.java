// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.BackgroundSelectCallback), which no
// registry serves: told when a lock screen background has been chosen.
package com.daldato.lockscreen_sdk;

public interface BackgroundSelectCallback {
    boolean onBackgroundSelect(boolean requestSelf);
}
