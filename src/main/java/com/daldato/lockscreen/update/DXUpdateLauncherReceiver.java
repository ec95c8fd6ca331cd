/*
 * Relays the update library's new-update broadcast to this app's launcher. It copies the version
 * code, priority, description and version name into the static fields of DXUpdateLauncher. It then
 * re-sends them under the lockscreen NEW_UPDATE action, limited to this package and tagged with
 * PACKAGE_NAME so DXUpdateLauncher.onReceive accepts them.
 */
package com.daldato.lockscreen.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.lockscreen_sdk.SdkUtils;

public class DXUpdateLauncherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.daldato.appupdate.intent.NEW_UPDATE".equals(intent.getAction())) {
            if (SdkUtils.DEBUG) {
                Log.d("DXUpdateLauncherReceiver", "New update broadcast received");
            }

            Intent forward = new Intent("com.daldato.lockscreen.update.NEW_UPDATE");
            // The statics are set before sending, so readers such as DownloadAskActivity see the
            // new values even before the forward is handled. Missing extras yield 0 or null.
            DXUpdateLauncher.newVersionCode = intent.getIntExtra("new_vc", 0);
            DXUpdateLauncher.updatePriority = intent.getIntExtra("update-pri", 0);
            DXUpdateLauncher.updateDescription = intent.getStringExtra("update-dspt");
            DXUpdateLauncher.newVersionName = intent.getStringExtra("new-vn");

            forward.putExtra("new_vc", DXUpdateLauncher.newVersionCode);
            forward.putExtra("update-pri", DXUpdateLauncher.updatePriority);
            forward.putExtra("update-dspt", DXUpdateLauncher.updateDescription);
            forward.putExtra("new-vn", DXUpdateLauncher.newVersionName);

            // 发给各个包，使用的都是同一个动作，所以要指定包名
            forward.putExtra("PACKAGE_NAME", context.getPackageName());
            forward.setPackage(context.getPackageName());

            context.sendBroadcast(forward);
        }
    }

}
