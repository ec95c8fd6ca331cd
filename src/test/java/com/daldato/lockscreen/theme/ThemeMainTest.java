/*
 * Tests the theme preview activity against faked package-manager state. Which launcher packages
 * are installed, their versionCode and the intent actions they answer decide whether the screen
 * shows previews, forwards to a details screen, broadcasts an apply intent, offers a download or
 * unpacks the theme's assets. install() builds that state and start() brings the activity to
 * resumed. touch and drag feed synthetic MotionEvents, and runFrames steps the main looper with
 * clock-advancing sleeps so time-based scroll animations progress. lastBroadcast and clickDialog
 * read results back; touch and runFrames are also used by SlideViewTest.
 */
package com.daldato.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ThemeMainTest {
    static final String DXHOME = "com.daldato.dxhome";
    static final String DXLAUNCHER = "com.daldato.dxlauncher";
    static final String DETAILS = "daldato.intent.action.ThemeDetails";
    static final String LAUNCHER = "com.daldato.dxhome.LAUNCHER";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Fakes an installed package answering the actions; DX Home also gets its Launcher class and launch intent. */
    private void install(String pkg, int versionCode, String... actions) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Only this package gets an activity list and a MAIN/LAUNCHER resolve entry, so lookups of
        // its launcher class or launch intent succeed; other packages only answer the listed
        // actions.
        if (pkg.equals(DXHOME)) {
            ActivityInfo launcher = new ActivityInfo();
            launcher.packageName = pkg;
            launcher.name = "com.daldato.launcher2.Launcher";
            launcher.applicationInfo = info.applicationInfo;
            info.activities = new ActivityInfo[] {launcher};
            pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), resolve(pkg));
        }
        pm.installPackage(info);
        for (String action : actions) {
            pm.addResolveInfoForIntent(new Intent(action), resolve(pkg));
        }
    }

    private static ResolveInfo resolve(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // The activity name is made up; the tests only ever compare package names.
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    private static ThemeMain start() {
        return Robolectric.buildActivity(ThemeMain.class).setup().get();
    }

    /** Runs the scroll frames one by one, letting time pass between them. */
    static void runFrames() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Capped at 1000 tasks, so an animation that keeps reposting ends the loop instead of
        // hanging the test; each 10 ms sleep advances the clock so the next timed frame becomes
        // due.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            SystemClock.sleep(10);
            looper.runOneTask();
        }
    }

    static void touch(View view, int action, int x, long time) {
        // Arguments are downTime 0, eventTime, action, x, y and meta state, so y is fixed at 100
        // and only x and time vary.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses at the first x, moves 10 ms apart through the others, lifts at the last, and lets the scroll settle. */
    private static void drag(View view, long time, int... xs) {
        touch(view, MotionEvent.ACTION_DOWN, xs[0], time);
        for (int i = 1; i < xs.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, xs[i], time + 10 * i);
        }
        // The up comes 10 ms after the last move; drag(v, 0, 300, 270, 220, 160) sends the down at
        // 0, moves at 10, 20 and 30, and the up at 40.
        touch(view, MotionEvent.ACTION_UP, xs[xs.length - 1], time + 10 * xs.length);
        runFrames();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Broadcasts are recorded in send order, so the last match wins; the result is null when
        // none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling runs whatever the button's click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsThePreviewOrForwardsToTheLauncher() {
        ThemeMain main = start();
        ThemeViews views = main.layout;
        // With no launcher installed, the full preview shows three pages and the bundled theme's
        // text, and the hint asks the user to install the launcher.
        assertEquals(3, views.slideView.getChildCount());
        assertEquals("Classic", views.nameText.getText().toString());
        assertEquals("Daldato | 0.22M", views.infoText.getText().toString());
        assertEquals("1", views.currentPageText.getText().toString());
        assertEquals("3", views.totalPageText.getText().toString());
        TextView hint = (TextView) main.findViewById(R.id.theme_install_launcher_tv);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(main.getString(R.string.theme_install_launcher_msg), hint.getText().toString());

        install(DXHOME, 300, DETAILS);
        install(DXLAUNCHER, 1, DETAILS);
        // create() alone is enough: the forwarding happens in onCreate. Both packages answer
        // DETAILS, yet the details intent targets DXLAUNCHER and carries this package's name.
        ThemeMain forwarding = Robolectric.buildActivity(ThemeMain.class).create().get();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DETAILS, details.getAction());
        assertEquals(DXLAUNCHER, details.getPackage());
        assertEquals(app.getPackageName(), details.getStringExtra("Theme_details_selected_pkg"));
        assertTrue(forwarding.isFinishing());
    }

    @Test
    public void browseByDragAndToggleBarsByTapAndMenu() {
        ThemeMain main = start();
        SlideView slide = main.layout.slideView;
        assertTrue(slide.viewportWidth > 0);
        // The third page has no image until a drag brings the second page into view, so neighbour
        // images are loaded on demand.
        assertNull(((ImageView) slide.getChildAt(2)).getDrawable());
        // A 140 px leftward drag over 40 ms moves forward one page, to one viewport width plus
        // spacing, and the counter reads "2".
        drag(slide, 0, 300, 270, 220, 160);
        assertEquals(slide.viewportWidth + slide.getChildSpacing(), slide.getScrollX());
        assertEquals("2", main.layout.currentPageText.getText().toString());
        assertNotNull(((ImageView) slide.getChildAt(2)).getDrawable());
        drag(slide, 50, 160, 190, 240, 300);
        assertEquals(0, slide.getScrollX());
        assertEquals("1", main.layout.currentPageText.getText().toString());

        // A down and an up at the same spot, 50 ms apart, count as a tap, and it hides the top
        // bar.
        touch(slide, MotionEvent.ACTION_DOWN, 100, 100);
        touch(slide, MotionEvent.ACTION_UP, 100, 150);
        assertEquals(View.GONE, main.layout.topBar.getVisibility());
        KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // Two downs with no up between them leave the bars visible, so only the first down of a
        // press toggles; after an up, the next down hides them again.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals(View.VISIBLE, main.layout.topBar.getVisibility());
        assertEquals(View.VISIBLE, main.layout.bottomBar.getVisibility());
        main.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, menu);
        assertEquals(View.GONE, main.layout.numberContainer.getVisibility());
    }

    @Test
    public void applyWithALauncherBroadcastsTheTheme() {
        // A package answering the LAUNCHER action makes apply send APPLY_THEME with this theme's
        // extras. It then shows a progress dialog and finishes.
        install(DXLAUNCHER, 1, LAUNCHER);
        ThemeMain main = start();
        main.findViewById(R.id.theme_apply_single).performClick();
        Intent apply = lastBroadcast("com.daldato.dxhome.APPLY_THEME");
        assertEquals(app.getPackageName(), apply.getCharSequenceExtra("packageName").toString());
        assertEquals("Classic", apply.getCharSequenceExtra("themeName").toString());
        assertEquals(1, apply.getIntExtra("status_type", -1));
        assertEquals(2, apply.getIntExtra("data_type", -1));
        assertEquals(1, apply.getIntExtra("category", -1));
        assertTrue(main.progressDialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void configIsFetchedAndKept() throws Exception {
        final String[] requested = new String[1];
        // Port 0 picks a free port. The proxy properties send the activity's plain-HTTP request
        // here, so the handler sees the absolute request URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested[0] = exchange.getRequestURI().toString();
            byte[] body = "{\"promo\":1}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // MODE_WORLD_READABLE throws from target SDK 24 on
        app.getApplicationInfo().targetSdkVersion = 24;
        try {
            ThemeMain main = start();
            SharedPreferences prefs = main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
            // The fetch runs off the main thread, so this polls up to 250 x 20 ms, 5 s in all, for
            // the saved JSON.
            for (int i = 0; i < 250 && prefs.getString("key_save_json", null) == null; i++) {
                Thread.sleep(20);
            }
            assertEquals("{\"promo\":1}", prefs.getString("key_save_json", null));
            assertEquals("http://config.example/launcher/theme", requested[0]);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    @Test
    public void applyWithoutLauncherUnzipsTheThemeOnceAndOpensTheInstaller() {
        // Mounted storage lets apply take the path that installs the bundled launcher.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThemeMain main = start();
        main.findViewById(R.id.theme_apply_single).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The bundled APK is written into the app's files directory under a fixed name and given
        // to the installer with the package-archive MIME type.
        assertEquals(main.getFileStreamPath("DX-Launcher.apk"), new File(installer.getData().getPath()));
        assertTrue(main.getFileStreamPath("DX-Launcher.apk").length() > 0);
        assertEquals("Classic", app.getSharedPreferences("dx-theme", 0).getString("name", null));

        // Unzipping is posted work. Idling lets it write info.json and preview2.jpg under
        // UnZipReceiver.themeDirPath/<package>, set hasUnziped and announce FINISH_UNZIP_ASSETS
        // with this package.
        shadowOf(Looper.getMainLooper()).idle();
        File info = new File(UnZipReceiver.themeDirPath + "/" + app.getPackageName(), "info.json");
        assertTrue(info.exists());
        assertTrue(new File(info.getParentFile(), "preview2.jpg").exists());
        assertTrue(app.getSharedPreferences("unzip_data_pre", 0).getBoolean("hasUnziped", false));
        assertEquals(app.getPackageName(), lastBroadcast("com.daldato.theme.action.FINISH_UNZIP_ASSETS")
                .getStringExtra("com.daldato.app.theme.dx_theme.PKG_EXTRA"));

        // With info.json deleted, a second UNZIP_ASSETS request must not recreate it, because
        // hasUnziped is already set.
        info.delete();
        app.sendBroadcast(new Intent("com.daldato.theme.action.UNZIP_ASSETS").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.exists());
    }

    @Test
    public void withoutLauncherTheDialogsOfferTheDownload() {
        // Data type 0: the DX Home dialog downloads with lc.txt and the version code.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ThemeMain main = start();
        // dataType 0 picks the dialog whose positive button queues a DownloadManager request. The
        // query carries the theme's lc value and version code, and data_type 0 is saved.
        main.theme.dataType = 0;
        main.findViewById(R.id.theme_apply_single).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(Uri.parse("https://downloads.example/launcher/download?themelc=classic01&themevc=1"),
                shadowOf(request).getUri());
        assertEquals(0, app.getSharedPreferences("dx-theme", 0).getInt("data_type", -1));
        assertTrue(main.isFinishing());

        // Nothing can be installed: the iPhone DX Home dialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main = start();
        main.findViewById(R.id.theme_apply_single).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.sdcard_not_available), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void launcherStateDecidesTheApplyAction() {
        // Launcher by action only, data type 0: invalid theme; a launcher added while open applies directly.
        ThemeMain main = start();
        // dataType 0 with a launcher found only through the LAUNCHER action yields the
        // invalid_theme_info dialog and no broadcast.
        main.theme.dataType = 0;
        install(DXLAUNCHER, 1, LAUNCHER);
        main.findViewById(R.id.theme_apply).performClick();
        assertEquals(main.getString(R.string.invalid_theme_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(lastBroadcast("com.daldato.dxhome.APPLY_THEME"));
        // A PACKAGE_ADDED broadcast for the launcher while the screen is open triggers the apply
        // broadcast with data_type 0, and the screen finishes.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + DXLAUNCHER)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lastBroadcast("com.daldato.dxhome.APPLY_THEME").getIntExtra("data_type", -1));
        assertTrue(main.isFinishing());

        // DX Home installed: the hint asks for an update below 300; apply and back start DX Home.
        install(DXHOME, 250);
        main = start();
        TextView hint = (TextView) main.findViewById(R.id.theme_install_launcher_tv);
        assertEquals(main.getString(R.string.theme_install_latest_launcher_msg), hint.getText().toString());
        // Drops intents started during setup, so the next read is the one caused by the click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.theme_apply_single).performClick();
        assertEquals(DXHOME, shadowOf(app).getNextStartedActivity().getPackage());
        main.onBackPressed();
        assertEquals(DXHOME, shadowOf(app).getNextStartedActivity().getPackage());
        install(DXHOME, 300);
        // At 300 the hint is hidden.
        assertEquals(View.GONE, ((TextView) start().findViewById(R.id.theme_install_launcher_tv)).getVisibility());
    }

    @Test
    public void showPageKeepsTenSlotsInARing() {
        ThemeMain main = start();
        main.theme.previewCount = 10;
        // Rebuilds the pages for ten previews; the asserts index children up to 12, so there are
        // more pages than preview slots.
        main.initPageViews();
        ImageView page2 = (ImageView) main.layout.slideView.getChildAt(2);
        ImageView page12 = (ImageView) main.layout.slideView.getChildAt(12);
        // Pages share a ring of ten slots: page 12 takes slot 2 from page 2, clearing page 2's
        // bitmap and recording 12 in previewIndexes[2].
        main.showPage(2);
        BitmapDrawable shown = (BitmapDrawable) page2.getDrawable();
        assertSame(main.theme.previews[2], shown.getBitmap());
        main.showPage(12);
        assertNull(((BitmapDrawable) page2.getDrawable()).getBitmap());
        assertSame(main.theme.previews[2], ((BitmapDrawable) page12.getDrawable()).getBitmap());
        assertEquals(12, main.theme.previewIndexes[2]);
        // Nothing is asserted; the test fails only if this call throws.
        main.showPage(13);
    }
}
