/*
 * Drives DetailsActivity, SettingsActivity and LockScreenService through their entry points and
 * checks the results through shadows: started intents, toasts, dialogs, download requests, stored
 * preferences and views in the window manager. install fakes a package by registering its version
 * and an activity for an action, so launcher presence and version steer the branches. External
 * storage is mounted before each test, and downloadedUrl reads the newest DownloadManager request.
 */
package com.daldato.lockscreen.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;

import com.daldato.app.theme.dx_theme.themeapp.LockScreenService;
import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen.base.SettingsActivity;
import com.daldato.lockscreen.views.DXClassicLockScreenView;
import com.daldato.lockscreen_sdk.LockScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Mounted by default so download paths go ahead; useBranches switches it off and back on
        // to reach both paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Registers both things the code looks up: the installed package with its version code, and an
     * activity answering the action, so a query for that action finds the package.
     */
    private void install(String pkg, int versionCode, String action) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
    }

    private void installLauncher(String pkg, int versionCode) {
        // Launchers are registered under the launcher action, which PackageAddedReceiver also
        // queries.
        install(pkg, versionCode, "com.daldato.dxhome.LAUNCHER");
    }

    private String downloadedUrl() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Takes the last request, so each call sees the newest download even after earlier ones.
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
    }

    @Test
    public void openForwardsToFirstSortedPreviewer() {
        // The expected target is installed second, so the forward shows that sorting, not install
        // order, picks it.
        install("com.other.lockscreens", 1, "daldato.intent.action.LockScreenPreviewsActivity");
        install("com.daldato.dxlauncher", 1, "daldato.intent.action.LockScreenPreviewsActivity");
        // create alone is enough, because the forward and the finish happen during onCreate.
        Activity details = Robolectric.buildActivity(DetailsActivity.class).create().get();
        Intent forward = shadowOf(details).getNextStartedActivity();
        assertEquals("daldato.intent.action.LockScreenDetails", forward.getAction());
        assertEquals("com.daldato.dxlauncher", forward.getPackage());
        assertEquals(app.getPackageName(), forward.getStringExtra("LockScreen_details_selected_pkg"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void openShowsStatusLineByLauncherAndBackClosesDetails() {
        // The same controller is paused and resumed later, so the activity re-reads launcher state
        // from the same views.
        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class).setup();
        View status = controller.get().findViewById(R.id.lockscreen_install_launcher_tv);
        assertEquals(app.getString(R.string.lockscreen_install_launcher_msg), ((android.widget.TextView) status).getText().toString());
        // Version 200 counts as installed but old, so the line asks for the latest launcher.
        installLauncher("com.daldato.dxhome", 200);
        controller.pause().resume();
        assertEquals(app.getString(R.string.lockscreen_install_latest_launcher_msg), ((android.widget.TextView) status).getText().toString());
        // Version 300 counts as current, so the line is hidden.
        installLauncher("com.daldato.dxhome", 300);
        controller.pause().resume();
        assertEquals(View.GONE, status.getVisibility());
        controller.get().onBackPressed();
        // Only the prefix of the first log entry under the LockScreenUtils tag is checked.
        assertTrue(ShadowLog.getLogsForTag("LockScreenUtils").get(0).msg.startsWith("details closed"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void useMakesThisPackageTheLockScreen() {
        // Version 300 passes the up-to-date check, so use sets the lock screen instead of offering
        // a download.
        installLauncher("com.daldato.dxhome", 300);
        Activity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        details.findViewById(R.id.lockscreen_details_use_btn).performClick();
        assertEquals(app.getPackageName(), app.getSharedPreferences("lockscreen_sdk", 0).getString("lockscreen_package", null));
        assertEquals(app.getString(R.string.lockscreen_set_lockscreen_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void useBranches() {
        // no launcher: the bundled launcher installs, or without storage the iPhone DX Home dialog
        DetailsActivity.handleUseClick(app);
        // The application context is enough for the install branch; the dialog branch below is
        // given an activity, because a dialog needs one.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(app.getPackageName(), installer.getStringExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        DetailsActivity.handleUseClick(details);
        assertEquals(app.getString(R.string.check_iphone_dxhome),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // with storage it downloads over https
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again before the click, so the download started from the dialog
        // button finds it available.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets posted work run before the request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https", Uri.parse(downloadedUrl()).getScheme());

        // an old DX Home, then only the other launcher: the old DX Home dialog downloads for the first one
        installLauncher("com.daldato.dxhome", 200);
        installLauncher("com.daldato.dxlauncher", 1);
        DetailsActivity.handleUseClick(details);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.old_dxhome), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected URL comes from getDxHomeDownloadUrl itself, so this checks only which
        // package was chosen; the prefix check below covers the scheme.
        assertEquals(DetailsActivity.getDxHomeDownloadUrl("com.daldato.dxlauncher"), downloadedUrl());
        assertTrue(downloadedUrl().startsWith("https://"));
    }

    @Test
    public void previewButtonAndPictureOpenPreview() {
        Activity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        details.findViewById(R.id.lockscreen_details_preview_btn).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this assertion sees only the
        // picture's start.
        details.findViewById(R.id.lockscreen_details_preview).performClick();
        assertEquals(PreviewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens settings the way the details screen does; a current launcher keeps the download and
     * update dialogs from appearing, and the start_from_lockscreen flag is checked along the way.
     */
    private SettingsActivity openSettings() {
        installLauncher("com.daldato.dxhome", 300);
        Activity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        details.findViewById(R.id.lockscrenn_settings_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("start_from_lockscreen", false));
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Calls the listener directly instead of going through the preference, so any stored value has
     * to come from the listener itself.
     */
    private void choose(PreferenceActivity settings, String key, Object value) {
        Preference pref = settings.findPreference(key);
        pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    /**
     * The screen-off broadcast reaches the receiver registered in onCreate; after idling, the
     * first DXClassicLockScreenView in the window manager is returned, or null if there is none.
     */
    private View lockedView() {
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof DXClassicLockScreenView) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void settingsChooseBackgroundAndUse() throws Exception {
        SettingsActivity settings = openSettings();
        choose(settings, "lockscreen_background_type", "1");
        assertEquals("1", SettingsActivity.getBackgroundType(app));
        assertEquals(app.getString(R.string.pref_select_background_success), ShadowToast.getTextOfLatestToast());
        choose(settings, "lockscreen_wallpaper", false);
        assertEquals("0", SettingsActivity.getBackgroundType(app));

        // A 30 by 50 PNG in the cache directory is the picked image; its width of 30 later shows
        // that the lock view decoded the copied file.
        File picture = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Choosing "2" only starts the content picker; the result fed back below completes the
        // choice.
        choose(settings, "lockscreen_background_type", "2");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Feeds the result back, which runs onActivityResult with a file URI and copies the image
        // into the app's files.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals("2", SettingsActivity.getBackgroundType(app));
        // The width ties the settings copy to the lock view's BitmapDrawable background.
        assertEquals(30, ((BitmapDrawable) lockedView().getBackground()).getBitmap().getWidth());

        Preference use = settings.findPreference("lockscreen_use");
        // The settings' use entry stores this package just as the details screen's use button
        // does.
        use.getOnPreferenceClickListener().onPreferenceClick(use);
        assertEquals(app.getPackageName(), app.getSharedPreferences("lockscreen_sdk", 0).getString("lockscreen_package", null));
    }

    @Test
    public void cancelledPictureKeepsPreviousBackground() {
        SettingsActivity settings = openSettings();
        // Starting from "1" makes the check meaningful, since the default type is "0".
        choose(settings, "lockscreen_background_type", "1");
        choose(settings, "lockscreen_background_type", "2");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A cancel with null data takes the restore path in onActivityResult.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("1", SettingsActivity.getBackgroundType(app));
    }
}
