/*
 * Receives the messages that UpdateCallbacks posts and applies them to DXUpdateLauncher. Code 0
 * means no update and code 1 means a check error; each triggers the matching launcher method. Code
 * 2 stores the new version code (arg1), the priority (arg2), and the description and version name
 * from the Bundle into static launcher fields. Unknown codes are ignored.
 */
package com.daldato.lockscreen.update;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class LauncherHandler extends Handler {

    final DXUpdateLauncher launcher;

    LauncherHandler(DXUpdateLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any exception thrown by the launcher methods or by reading the Bundle is swallowed, so a
        // failure in one message does not stop the handler from processing later ones.
        try {
            switch (msg.what) {
                case 0:
                    launcher.onCheckNoUpdate();
                    break;
                case 1:
                    launcher.onCheckError();
                    break;
                case 2:
                    DXUpdateLauncher.newVersionCode = msg.arg1;
                    DXUpdateLauncher.updatePriority = msg.arg2;
                    Bundle data = msg.getData();
                    DXUpdateLauncher.updateDescription = data.getString("DESCRIPTION");
                    DXUpdateLauncher.newVersionName = data.getString("NEW_VERSION_NAME");
            }
        } catch (Exception e) {
            // errors are ignored
        }
    }
}
