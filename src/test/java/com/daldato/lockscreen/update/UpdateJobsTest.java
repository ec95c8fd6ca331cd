/*
 * Exercises the updater end to end. Starting LockScreenService triggers the version check, which a
 * local HttpServer answers, reached through the proxy system properties. The server returns
 * version JSON and an APK that can be held back chunk by chunk. DXUpdateLauncher keeps its state
 * in static fields, so setUp resets them and tests set some directly. Network work runs on
 * background threads, so waitFor alternates idling the main looper with short sleeps until a
 * condition holds. Notifications are read by id from the shadow manager: 4 update available, 2
 * progress, 3 error, 1 must-update.
 */
package com.daldato.lockscreen.update;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.lockscreen.R;
import com.daldato.app.theme.dx_theme.themeapp.LockScreenService;
import com.daldato.appupdate.UpdateManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The updater's jobs, each from LockScreenService's start, with the update served by a local server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Zero bytes are enough: only the length is checked. CHUNK is 16384, a quarter of it.
     */
    private static final byte[] APK = new byte[64 * 1024];
    private static final int CHUNK = APK.length / 4;

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written by the test thread and read by server threads, hence volatile.
     */
    private volatile String json;
    private volatile int apkStatus = 200;
    /** The APK is served in four chunks; each one after the first takes a permit. */
    private final Semaphore gate = new Semaphore(100);
    /**
     * Counts APK requests, which lets tests show that a finished file is not fetched again.
     */
    private final AtomicInteger apkRequests = new AtomicInteger();
    private NotificationManager manager;
    private ShadowNotificationManager nm;

    @Before
    public void setUp() throws IOException {
        // These statics outlive a single test, so each is returned to its default before the
        // service starts.
        DXUpdateLauncher.updatePriority = 0;
        DXUpdateLauncher.newVersionCode = 0;
        DXUpdateLauncher.newVersionName = DXUpdateLauncher.updateDescription = "";
        DXUpdateLauncher.noAskAgain = DXUpdateLauncher.downloadAskVisible = DXUpdateLauncher.dialogShowing = false;
        DXUpdateLauncher.checkDialogPending = DXUpdateLauncher.downloadInProgress = false;
        DXUpdateLauncher.noAskAgainVersion = 0;
        DXUpdateLauncher.mustUpdateNotification = DXUpdateLauncher.downloadNotification = null;
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm = shadowOf(manager);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // json is read when the request arrives, so a test sets it just before starting the
        // service.
        server.createContext("/appupdate/check", ex -> reply(ex, 200, json.getBytes("UTF-8")));
        server.createContext("/apk", ex -> {
            apkRequests.incrementAndGet();
            if (apkStatus != 200) {
                reply(ex, apkStatus, new byte[0]);
                return;
            }
            // The full length is declared up front, so a transfer that stops at the gate leaves
            // the client with a short body rather than an error status.
            ex.sendResponseHeaders(200, APK.length);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 4; i++) {
                    // Chunk 0 is always sent; each later chunk waits up to 10 s for a permit and
                    // gives up otherwise. With the permits drained, the client stops at 16384 of
                    // 65536 bytes, 25%.
                    if (i > 0 && !gate.tryAcquire(10, TimeUnit.SECONDS)) {
                        return;
                    }
                    out.write(APK, i * CHUNK, CHUNK);
                    out.flush();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A pooled executor lets the check request be served while an APK transfer is blocked on
        // the gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Plain-HTTP requests to any host go through this server, so the example host names in the
        // JSON never need to resolve.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void tearDown() {
        // Frees any handler still waiting on the gate before the server stops.
        gate.release(100);
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no response body.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // 10-second deadline. The looper is idled before each check, so main-thread work posted by
        // background results runs first.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Serves version 2.0 (code 2) at the priority and starts the service, which checks for it. */
    private void start(int priority) {
        json = "{\"versionCode\":2,\"versionName\":\"2.0\",\"priority\":" + priority
                + ",\"description\":\"Faster unlock\",\"url\":\"http://update.example/apk/app.apk\"}";
        Robolectric.buildService(LockScreenService.class).create();
        // The service's check has finished once UpdateManager holds parsed update info.
        waitFor(() -> UpdateManager.getInstance(app).getUpdateInfo() != null);
        idle();
    }

    /** Opens the ask screen from the "update available" notification. */
    private ActivityController<DownloadAskActivity> askController() {
        // Uses notification 4's saved content intent, the same intent a tap on the notification
        // would launch.
        Intent intent = shadowOf(nm.getNotification(4).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(DownloadAskActivity.class, intent).setup();
    }

    private DownloadAskActivity ask() {
        return askController().get();
    }

    private static String text(Notification n) {
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String percent() {
        Notification n = nm.getNotification(2);
        // The percent label lives in RemoteViews, so it is inflated into a scratch parent to read
        // its text.
        return n == null ? null : ((TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.percent)).getText().toString();
    }

    private Intent nextInstaller() {
        // Consumes started activities until one has the APK type, skipping others such as a market
        // intent; null if none.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (APK_TYPE.equals(i.getType())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void announceNewVersion() {
        start(0);
        Notification n = nm.getNotification(4);
        assertEquals(app.getString(R.string.update_available_notification_title, app.getString(R.string.app_name)),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void askShowsVersionAndOpensMarket() {
        start(0);
        DownloadAskActivity activity = ask();
        String message = ((TextView) activity.findViewById(R.id.message)).getText().toString();
        assertTrue(message, message.contains("2.0") && message.contains("Faster unlock"));
        Intent market = UpdateManager.getInstance(app).getMarketApps().get(0).intent;
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        // Registering a store for the market intent makes OK open the store listing, and no APK
        // request is made.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        activity.findViewById(R.id.ok).performClick();
        idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(0, apkRequests.get());
    }

    @Test
    public void cancelSavesDoNotAskAgain() {
        start(0);
        ActivityController<DownloadAskActivity> controller = askController();
        DownloadAskActivity activity = controller.get();
        ((CheckBox) activity.findViewById(R.id.do_not_ask_again_check)).setChecked(true);
        activity.findViewById(R.id.cancel).performClick();
        idle();
        SharedPreferences sp = app.getSharedPreferences(app.getPackageName(), 0);
        assertTrue(activity.isFinishing());
        // Cancel with the box ticked stores the flag and the offered version code, 2.
        assertTrue(sp.getBoolean("UPDATE_NOASKIING_AGAIN", false));
        assertEquals(2, sp.getInt("UPDATE_NOASKIING_AGAIN_VERSION", 0));
        controller.pause();
        // After that, even a priority 0 notice whose last showing was at time 0 is suppressed.
        assertFalse(announced(0, 0));
    }

    @Test
    public void backAtPriority1PostsMustUpdate() {
        start(1);
        DownloadAskActivity activity = ask();
        // At priority 1, back finishes the screen and posts the must-update notification; at
        // priority 2 the next test shows back is ignored.
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertNotNull(nm.getNotification(1));
    }

    @Test
    public void backAtPriority2DoesNothing() {
        start(2);
        DownloadAskActivity activity = ask();
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertNull(nm.getNotification(1));
    }

    @Test
    public void progressMovesAndCancelStops() {
        // With no permits, the server stops after the first quarter, so progress waits at 25%.
        gate.drainPermits();
        start(0);
        ask().findViewById(R.id.ok).performClick();
        waitFor(() -> "25%".equals(percent()));
        PendingIntent fromNotification = nm.getNotification(2).contentIntent;
        DownloadProgressActivity first = Robolectric.buildActivity(DownloadProgressActivity.class,
                shadowOf(fromNotification).getSavedIntent()).setup().get();
        // OK only closes this progress screen; the download carries on, as the second screen below
        // shows.
        first.findViewById(R.id.ok).performClick();
        assertTrue(first.isFinishing());

        DownloadProgressActivity activity = Robolectric.buildActivity(DownloadProgressActivity.class,
                shadowOf(fromNotification).getSavedIntent()).setup().get();
        // One permit lets the second chunk through, 32768 of 65536 bytes, 50%.
        gate.release();
        waitFor(() -> activity.progressBar.getProgress() == 50);
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
        // The last two chunks are released after cancel. The cancelled download must still drop
        // notification 2, post no error, open no installer and leave a download needed.
        gate.release(2);
        waitFor(() -> nm.getNotification(2) == null);
        assertNull(nm.getNotification(3));
        assertNull(nextInstaller());
        assertTrue(UpdateManager.getInstance(app).needsDownload());
    }

    @Test
    public void endPostsErrorOrOpensInstaller() {
        apkStatus = 404;
        start(0);
        ask().findViewById(R.id.ok).performClick();
        waitFor(() -> nm.getNotification(3) != null);
        // A 404 from the APK URL ends in notification 3 with the network error text.
        assertEquals(app.getString(R.string.update_download_error_network), text(nm.getNotification(3)));

        apkStatus = 200;
        ask().findViewById(R.id.ok).performClick();
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = nextInstaller()) != null);
        File apk = new File(installer[0].getData().getPath());
        // The saved file is named from the package and version code 2 and holds all 65536 bytes.
        assertEquals(app.getPackageName() + "-2.apk", apk.getName());
        assertEquals(APK.length, apk.length());
        assertNull(nm.getNotification(2));

        // a whole file is installed without a second download
        ask().findViewById(R.id.ok).performClick();
        idle();
        // The third OK reuses the complete file: same URI, and the request count stays at 2 (the
        // 404 and the 200).
        assertEquals(installer[0].getData(), nextInstaller().getData());
        assertEquals(2, apkRequests.get());
    }

    /** Sends the library's announcement at a priority, the last one being shown at lastTime. */
    private boolean announced(int priority, long lastTime) {
        // The stored time stands for when the notice was last shown; cancelAll makes sure
        // notification 4 comes from this broadcast.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putLong("pref_last_handle_available_time", lastTime).commit();
        manager.cancelAll();
        app.sendBroadcast(new Intent("com.daldato.appupdate.intent.NEW_UPDATE").setPackage(app.getPackageName())
                .putExtra("new_vc", 2).putExtra("update-pri", priority));
        idle();
        return nm.getNotification(4) != null;
    }

    @Test
    public void availableNotificationFollowsPriority() {
        json = "{\"versionCode\":1}";
        Robolectric.buildService(LockScreenService.class).create();
        long now = System.currentTimeMillis();
        long hour = 3600000;
        // Priority 0 shows after 25 hours but not at once, and priority 1 after 7 hours but not
        // after 5. Priority 2 shows at once, and priority 3 never does.
        assertFalse(announced(0, now));
        assertTrue(announced(0, now - 25 * hour));
        assertFalse(announced(1, now - 5 * hour));
        assertTrue(announced(1, now - 7 * hour));
        assertTrue(announced(2, now));
        assertFalse(announced(3, 0));
        DXUpdateLauncher.downloadInProgress = true;
        // An active download or a visible ask screen suppresses even priority 2.
        assertFalse(announced(2, 0));
        DXUpdateLauncher.downloadInProgress = false;
        DXUpdateLauncher.downloadAskVisible = true;
        assertFalse(announced(2, 0));
    }

    @Test
    public void otherAppsCannotDriveTheUpdater() throws Exception {
        json = "{\"versionCode\":1}";
        // The notification asserts below pass only if this startup check posts nothing itself, so
        // only the foreign broadcasts could add one.
        Robolectric.buildService(LockScreenService.class).create();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A context of another installed package, so these broadcasts come from a foreign sender
        // and must all be ignored.
        Context sender = app.createPackageContext(other.packageName, 0);
        for (String action : new String[] {"com.daldato.appupdate.intent.NEW_UPDATE", "com.daldato.lockscreen.update.NEW_UPDATE",
                "com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_PROGRESS"}) {
            sender.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("PACKAGE_NAME", app.getPackageName())
                    .putExtra("new_vc", 2).putExtra("update-pri", 2));
        }
        idle();
        assertNull(nm.getNotification(4));
        assertNull(nm.getNotification(2));
    }

    /** Ends a download with the result code; gives the error notification's text, or null. */
    private String failedWith(int result) {
        // Clears earlier notifications, so the text read back comes from this broadcast alone.
        manager.cancelAll();
        app.sendBroadcast(new Intent("com.daldato.lockscreen.update.ACTION_DOWNLOAD_COMPLETE").setPackage(app.getPackageName())
                .putExtra("PACKAGE_NAME", app.getPackageName()).putExtra("SUCCESS", false).putExtra("DOWNLOAD_RESULT", result));
        idle();
        return text(nm.getNotification(3));
    }

    @Test
    public void downloadErrorTextByResultCode() {
        json = "{\"versionCode\":1}";
        Robolectric.buildService(LockScreenService.class).create();
        // Codes 3, 7 and 9 map to the network text, 4 and 5 to the sdcard text, 6 to the space
        // text and 2 to unknown; code 1 posts nothing.
        for (int code : new int[] {3, 7, 9}) {
            assertEquals(app.getString(R.string.update_download_error_network), failedWith(code));
        }
        for (int code : new int[] {4, 5}) {
            assertEquals(app.getString(R.string.update_download_error_sdcard), failedWith(code));
        }
        assertEquals(app.getString(R.string.update_download_error_insuffient_space), failedWith(6));
        assertEquals(app.getString(R.string.update_download_error_unknown), failedWith(2));
        assertNull(failedWith(1));
    }

    @Test
    public void updateDialogsIgnoreBackOnlyAtPriority2() {
        AlertDialog dialog = DXUpdateLauncher.createDialog(app, "title", "message", "OK", null);
        // The dialog's key listener is read by reflection. It checks updatePriority when a key
        // arrives, so the same dialog swallows back at 2 and lets it through at 1.
        DialogInterface.OnKeyListener keys = ReflectionHelpers.getField(dialog, "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        DXUpdateLauncher.updatePriority = 2;
        assertTrue(keys.onKey(dialog, KeyEvent.KEYCODE_BACK, back));
        DXUpdateLauncher.updatePriority = 1;
        assertFalse(keys.onKey(dialog, KeyEvent.KEYCODE_BACK, back));
    }
}
