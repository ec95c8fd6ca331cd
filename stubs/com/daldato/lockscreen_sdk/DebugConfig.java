// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.DebugConfig): the debug switch, off.
package com.daldato.lockscreen_sdk;

public class DebugConfig {
    public static boolean DEBUG = false;
}
