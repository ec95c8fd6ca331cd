/*
 * Shows the update prompt and turns the user's choice into broadcasts that DXUpdateLauncher
 * handles. The text and the allowed choices come from the static version name, description and
 * priority in DXUpdateLauncher, so those must be filled before the activity starts. Accepting
 * opens the first installed market app, or else asks the launcher to download. Declining or going
 * back sends the later choice together with the do-not-ask-again checkbox. While resumed, it sets
 * downloadAskVisible, which keeps the launcher from posting another available-update notice.
 */
package com.daldato.lockscreen.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.lockscreen.R;
import com.daldato.appupdate.MarketApp;
import com.daldato.appupdate.UpdateManager;
import com.daldato.lockscreen_sdk.LockscreenSdk;
import com.daldato.lockscreen_sdk.SdkUtils;

import java.util.List;

public class DownloadAskActivity extends Activity {
    private CheckBox doNotAskAgainCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_download_ask_dialog);

        Intent intent = getIntent();
        if (intent != null) {
            boolean startedFromNotification = intent.getBooleanExtra("activity_start_from_notification", false);
            // Only the available-update notice sets this extra, so the event counts taps on that
            // notice and not on the must-update one.
            if (startedFromNotification) {

                UpdateManager.getInstance(this).reportEvent("dl-stu");

            }
        }

        String appName = getString(R.string.app_show_name);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.update_title, appName));

        TextView message = (TextView) this.findViewById(R.id.message);
        message.setText(getString(R.string.update_must_update_msg, DXUpdateLauncher.newVersionName) + "\n" + DXUpdateLauncher.updateDescription);

        Button positiveButton = (Button) findViewById(R.id.ok);
        positiveButton.setOnClickListener(new DownloadAskOkListener(this));

        Button negativeButton = (Button) findViewById(R.id.cancel);
        // Priority 0 is the only one the user may decline with a button; any other priority hides
        // the button.
        if (DXUpdateLauncher.updatePriority == 0) {
            negativeButton.setOnClickListener(new DownloadAskCancelListener(this));
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        doNotAskAgainCheck = (CheckBox) findViewById(R.id.do_not_ask_again_check);
    }

    final void handleDownloadNow() {
        // go to market or start download
        List<MarketApp> marketApps = UpdateManager.getInstance(this).getMarketApps();
        boolean gotoMarket = false;
        // find available market to update
        PackageManager pm = getPackageManager();
        // The first market app whose intent resolves to an activity is launched. If getMarketApps
        // returns an empty list, the loop is skipped and the download path is taken.
        for (MarketApp marketApp : marketApps) {
            List<ResolveInfo> resolveList = pm.queryIntentActivities(marketApp.intent, 0);
            if (!resolveList.isEmpty()) {
                UpdateManager.getInstance(this).reportEvent("cm");
                startActivity(marketApp.intent);
                gotoMarket = true;
                break;
            }
        }
        if (SdkUtils.DEBUG) {
            Log.e("DownloadActivity", "handleClickDownloadNow goToMarket=" + gotoMarket);
        }
        if (!gotoMarket) {
            // no market, start downloading
            DXUpdateLauncher.downloadInProgress = true;
            Intent intent = new Intent("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_NOW");
            intent.setPackage(getPackageName());
            intent.putExtra("PACKAGE_NAME", getPackageName());
            this.sendBroadcast(intent);
        }
        finish();
    }

    final void close() {
        finish();
    }

    final void sendDownloadLater() {
        Intent intent = new Intent("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_LATER");
        intent.setPackage(getPackageName());
        intent.putExtra("PACKAGE_NAME", getPackageName());
        intent.putExtra("NO_ASK_AGAIN", doNotAskAgainCheck.isChecked());
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        DXUpdateLauncher.downloadAskVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        DXUpdateLauncher.downloadAskVisible = false;
    }

    @Override
    public void onBackPressed() {
        // At priority 2, back is swallowed, so neither back nor a cancel button can dismiss the
        // prompt. At any other priority, back closes it and reports the later choice.
        if (DXUpdateLauncher.updatePriority != 2) {
            super.onBackPressed();
            close();
            sendDownloadLater();
            LockscreenSdk.onUpdateAskCancelled();
        }
    }

}
