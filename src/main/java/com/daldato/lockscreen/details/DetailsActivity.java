/*
 * Runs the details screen for this lock-screen theme and provides static helpers that activate it
 * or prompt for a launcher download. onCreate first looks for another package that handles the
 * previews action. If one is found, it forwards the details request there and closes. Otherwise it
 * shows its own layout with settings, preview and use buttons. onResume refreshes a status line
 * about launcher presence and version. handleUseClick chooses between installing, activating, or
 * asking the user to download or update.
 */
package com.daldato.lockscreen.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen.theme.ThemeMain;
import com.daldato.lockscreen_sdk.LockScreenStats;
import com.daldato.lockscreen_sdk.LockScreenUtils;

import java.util.ArrayList;

public class DetailsActivity extends Activity {

    /**
     * Set in onCreate on the local-layout path and read in onResume to show the launcher status.
     */
    private TextView statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> apkList = LockScreenUtils.queryPackagesByAction(getApplicationContext(),
                "daldato.intent.action.LockScreenPreviewsActivity");
        // If any package answers the previews action, the list is sorted and its first entry
        // receives the details request, carrying this package's name. The activity then finishes
        // and returns, so no local layout is built.
        if (apkList.size() > 0) {
            LockScreenUtils.sortPackages(getApplicationContext(), apkList);
            Intent intent = new Intent("daldato.intent.action.LockScreenDetails");
            intent.setPackage(apkList.get(0));
            intent.putExtra("LockScreen_details_selected_pkg", getPackageName());
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.lockscreen_details_view);

        View view = findViewById(R.id.lockscrenn_settings_btn);
        view.setOnClickListener(new SettingsLaunchClickListener(this));

        view = findViewById(R.id.lockscreen_details_preview_btn);
        view.setOnClickListener(new PreviewButtonClickListener(this));

        view = findViewById(R.id.lockscreen_details_preview);
        view.setOnClickListener(new PreviewImageClickListener(this));

        statusText = (TextView)findViewById(R.id.lockscreen_install_launcher_tv);

        view = findViewById(R.id.lockscreen_details_use_btn);
        view.setOnClickListener(new UseButtonClickListener(this));

        // The open event is only reported when the local screen is shown, not when the request is
        // forwarded.
        LockScreenStats.reportEvent("LockOpen");
    }

    public static void showIphoneDxHomeDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.check_iphone_dxhome_info)
               .setTitle(R.string.check_iphone_dxhome).setCancelable(true)
               .setIcon(R.drawable.dx_home)
               .setPositiveButton(R.string.download,
                       new DownloadDialogClickListener(context));
        builder.create().show();
    }

    public static void showDxHomeDialog(Context context, String packageName) {
        Dialog dlg = createDxHomeDialog(context, packageName);
        dlg.show();
    }

    public static Dialog createDxHomeDialog(final Context context, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A non-null packageName selects the old-launcher title and message, and null selects the
        // missing-launcher ones. The same name is passed on to the download listener.
        builder.setMessage(packageName != null ? R.string.old_dxhome_info : R.string.check_dxhome_info)
            .setTitle(packageName != null ? R.string.old_dxhome : R.string.check_dxhome)
            .setCancelable(true)
            .setNegativeButton(R.string.cancel, new CancelDialogClickListener())
            .setPositiveButton(R.string.download,
                new DxHomeDownloadClickListener(context, packageName));
        return builder.create();
    }

    /**
     * Maps a launcher package name to a download address. Null and any unknown name keep the
     * default, and two specific package names each get their own address.
     */
    public static String getDxHomeDownloadUrl(String pkgName) {
        String downloadApkUrl = "https://short.example/launcher/lockscreen-config";
        if (pkgName == null) {
            downloadApkUrl = "https://short.example/launcher/lockscreen-config";
        } else if ("com.daldato.dxhome".equals(pkgName)) {
            downloadApkUrl = "https://cdn.example/apks/home_lockscreen.apk";
        } else if ("com.daldato.dxlauncher".equals(pkgName)) {
            downloadApkUrl = "https://short.example/launcher2/lockscreen";
        }
        return downloadApkUrl;
    }

    final void openPreviewActivity() {
        // Any failure to start the preview is swallowed, so the click simply has no effect.
        try {
            Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
            // NEW_TASK is required because the start goes through the application context rather
            // than the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            // ignore
        }
    }

    public static void handleUseClick(Context context) {
        LockScreenStats.reportEvent("LockUse");
        ArrayList<String> supportLockScreenList = LockScreenUtils.getLauncherPackages(context);
        // With no launcher packages, ThemeMain.unzipAndInstall is tried first. The download dialog
        // appears only if that call returns false.
        if (supportLockScreenList.size() == 0) {
            if (LockScreenUtils.DEBUG) Log.e("TAG", "DXHome is not Installed!!!!");
            if (!ThemeMain.unzipAndInstall(context, "LockInsSu")) showIphoneDxHomeDialog(context);
        } else {
            if (LockScreenUtils.DEBUG) Log.e("TAG", "DXHome is not SupportLockScreen!!!!");
            // Activation needs the com.daldato.dxhome package installed and the launcher up to
            // date. When both hold, this package is set as the lock screen and a toast confirms
            // it.
            if (LockScreenUtils.isPackageInstalled(context, "com.daldato.dxhome")
                    && LockScreenUtils.isLauncherUpToDate(context)) {
                LockScreenUtils.setLockScreenPackage(context, context.getPackageName(), true);
                Toast.makeText(context, R.string.lockscreen_set_lockscreen_success,
                    Toast.LENGTH_SHORT).show();
            } else {
                // Otherwise the list is sorted and its first entry names the launcher in the
                // dialog. The list is non-empty on this branch, so get(0) always has an entry.
                LockScreenUtils.sortPackages(context, supportLockScreenList);
                showDxHomeDialog(context, supportLockScreenList.get(0));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the status line reflects launcher installs or updates made
        // while away. It shows a missing message, an outdated message, or is hidden when both
        // checks pass.
        if (!LockScreenUtils.isLauncherInstalled(getApplicationContext())) {
            statusText.setText(R.string.lockscreen_install_launcher_msg);
            statusText.setVisibility(View.VISIBLE);
        } else if (!LockScreenUtils.isLauncherUpToDate(getApplicationContext())) {
            statusText.setText(R.string.lockscreen_install_latest_launcher_msg);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The SDK is told that the details screen closed before the normal back handling finishes
        // the activity.
        LockScreenUtils.onDetailsClosed(getApplicationContext());
        super.onBackPressed();
    }
}
