/*
 * Supplies the string resource ids from this app's resources that the lock-screen SDK uses for
 * carrier and SIM-state messages.
 */
package com.daldato.lockscreen.base;

import android.content.Context;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen_sdk.LockScreenTextResources;

public class CarrierTextProvider extends LockScreenTextResources {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int getCarrierTextId() {
        // Carrier text and default carrier text resolve to the same resource, so both cases show
        // identical text.
        return R.string.lockscreen_carrier_default;
    }

    @Override
    public int getDefaultCarrierTextId() {
        return R.string.lockscreen_carrier_default;
    }

    @Override
    public int getNetworkLockedMessageId() {
        return R.string.lockscreen_network_locked_message;
    }

    @Override
    public int getSimLockedMessageId() {
        return R.string.lockscreen_sim_locked_message;
    }

    @Override
    public int getMissingSimMessageId() {
        // The missing-SIM case uses the short variant of that message resource.
        return R.string.lockscreen_missing_sim_message_short;
    }

    @Override
    public int getSimPukLockedMessageId() {
        return R.string.lockscreen_sim_puk_locked_message;
    }

}
