// Stand-in for the maker's lock screen SDK (com.daldato.lockscreen_sdk.LockScreenTextResources), which no
// registry serves: the lock screen's texts, and the carrier label picked by the SIM state from TelephonyManager.
package com.daldato.lockscreen_sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public abstract class LockScreenTextResources {
    public abstract int getCarrierTextId();

    public abstract int getDefaultCarrierTextId();

    public abstract int getNetworkLockedMessageId();

    public abstract int getSimLockedMessageId();

    public abstract int getMissingSimMessageId();

    public abstract int getSimPukLockedMessageId();

    public CharSequence getCarrierText(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return context.getText(getMissingSimMessageId());
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return context.getText(getSimLockedMessageId());
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return context.getText(getSimPukLockedMessageId());
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return context.getText(getNetworkLockedMessageId());
            case TelephonyManager.SIM_STATE_READY:
                String operator = tm.getNetworkOperatorName();
                return TextUtils.isEmpty(operator) ? context.getText(getCarrierTextId()) : operator;
            default:
                return context.getText(getDefaultCarrierTextId());
        }
    }
}
