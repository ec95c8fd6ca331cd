/*
 * Drives the lock screen service under Robolectric and checks what the user would see. A
 * screen-off broadcast makes the service add one DXClassicLockScreenView as a window, and the
 * tests then check that window's parameters, background, carrier text, battery strip and unlock
 * path. setUp builds a new service before each test. The helpers lock() and battery() send
 * broadcasts and then idle the main looper, so the receivers have run before any assertion. Two
 * tests take the same view from PreviewActivity instead, to check it without the service. One test
 * swaps in a WallpaperManager shadow that reports a live wallpaper.
 */
package com.daldato.lockscreen.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.app.R;
import com.daldato.app.theme.dx_theme.themeapp.LockScreenService;
import com.daldato.lockscreen.activity.DownloadDXHomeAskActivity;
import com.daldato.lockscreen.details.DetailsActivity;
import com.daldato.lockscreen.details.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;
    private LockScreenService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only create() is run on the service; the screen-off broadcast in lock() is what brings
        // up the lock view afterwards.
        service = Robolectric.buildService(LockScreenService.class).create().get();
    }

    /**
     * Reads the views added through the service's WindowManager from Robolectric's window manager
     * shadow; the tests expect at most one, the lock view.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * The looper must be idled so the broadcast is delivered; exactly one window must then exist.
     * A second call after an unlock click builds a fresh view, which the carrier test relies on.
     */
    private DXClassicLockScreenView lock() {
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, windows().size());
        return (DXClassicLockScreenView) windows().get(0);
    }

    /**
     * The scale is fixed at 200, so the level is a share of 200: 146 reads as 73% and 200 as full.
     * Because the broadcast is sticky, Android also returns it to any receiver registered later,
     * and idling delivers it before the caller asserts.
     */
    private void battery(int plugged, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 200));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffLocksInFullScreenWindow() {
        DXClassicLockScreenView view = lock();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // With no background preference set, the window is expected to be a full-screen
        // TYPE_SYSTEM_ERROR window drawn over the lockscreen_background drawable.
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, lp.type);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.lockscreen_background,
                shadowOf(view.getBackground()).getCreatedFromResId());
        // No battery broadcast has been sent yet, so the strip is still hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.lockscreen_battery).getVisibility());
    }

    /** Robolectric's own WallpaperManager shadow fails to load on SDK 35; this one reports a live wallpaper. */
    @Implements(WallpaperManager.class)
    public static class LiveWallpaper {
        @Implementation
        protected WallpaperInfo getWallpaperInfo() throws Exception {
            // allocateInstance makes a WallpaperInfo without running any constructor, so all its
            // fields keep their defaults; only a non-null result is given back.
            Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            return (WallpaperInfo) ((Unsafe) unsafe.get(null)).allocateInstance(WallpaperInfo.class);
        }
    }

    @Test
    @Config(shadows = LiveWallpaper.class)
    public void wallpaperBackgroundShowsTheLiveWallpaper() {
        // commit() writes synchronously, so the preference is stored before lock() builds the
        // view; the test expects the value "1" to choose the wallpaper background.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lockscreen_background_type", "1").commit();
        DXClassicLockScreenView view = lock();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // In contrast to the default case, the window becomes TYPE_PHONE, shows the wallpaper
        // behind it and has no background of its own.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, lp.type);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0);
        assertNull(view.getBackground());
    }

    @Test
    public void carrierFollowsSimStateAndBatteryStripFollowsCharging() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM, the carrier line is expected to show "No SIM card" rather than an operator
        // name.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        DXClassicLockScreenView view = lock();
        assertEquals("No SIM card", view.carrierView.getText().toString());
        ((View) view.findViewById(R.id.lockscreen_unlock_btn)).performClick();
        // The unlock click has removed the first window; the SIM state is then changed and the
        // screen locked again, so the new view is built with a ready SIM and an operator name.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperatorName("Test Carrier");
        view = lock();
        assertEquals("Test Carrier", view.carrierView.getText().toString());

        DXClassicBatteryView strip = (DXClassicBatteryView) view.findViewById(R.id.lockscreen_battery);
        TextView text = (TextView) view.findViewById(R.id.battery_text);
        // AC plugged at 146 of 200: the strip, the carrier and the text all show, and the text
        // reads 73%.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 146);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, view.carrierView.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("73%", text.getText().toString());
        // A width above zero shows the strip has been laid out, which the marker position below
        // depends on.
        int width = strip.getWidth();
        assertTrue(width > 0);
        assertEquals(View.VISIBLE, strip.batteryCurrent.getVisibility());
        // The level is mapped into the middle half of the strip, from width/4 to 3·width/4, and
        // the marker is centred on that point. For example, with a width of 400, 0.73·200 + 100 =
        // 246, minus half the marker's width.
        assertEquals((int) (0.73f * (width / 2) + width / 4) - strip.batteryCurrent.getWidth() / 2,
                ((FrameLayout.LayoutParams) strip.batteryCurrent.getLayoutParams()).leftMargin);
        // the light runs 2.5 s later; when its run ends it hides and the next run is due 2.5 s on
        assertTrue(strip.handler.hasMessages(401));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // moveAnimation is read by reflection; having both started and ended shows that one full
        // run took place within the 3 s idled.
        Animation light = ReflectionHelpers.getField(strip, "moveAnimation");
        assertTrue(light.hasStarted() && light.hasEnded());
        assertEquals(View.GONE, strip.batteryMoveLight.getVisibility());
        assertTrue(strip.handler.hasMessages(401));

        // A full level of 200 of 200 shows "Charged" instead of a percentage.
        battery(BatteryManager.BATTERY_PLUGGED_AC, 200);
        assertEquals("Charged", text.getText().toString());
        // Plugged value 0 means no charger, so the whole strip goes; the carrier line is expected
        // to stay visible.
        battery(0, 200);
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(View.VISIBLE, view.carrierView.getVisibility());
    }

    @Test
    public void unlockRemovesWindowAndOffersDxHomeDownload() {
        // Storage is reported mounted before the unlock, as the test expects the download it leads
        // to to be queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DXClassicLockScreenView view = lock();
        ((View) view.findViewById(R.id.lockscreen_unlock_btn)).performClick();
        // The unlock click must remove the only window and log a "LockUnlock" line under the
        // LockScreenStats tag.
        assertTrue(windows().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("LockScreenStats").stream().anyMatch(l -> l.msg.equals("LockUnlock")));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted with id 826 must open DownloadDXHomeAskActivity; its saved
        // intent is reused to start that activity here.
        Notification notification = shadowOf(nm).getNotification(826);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DownloadDXHomeAskActivity.class.getName(), intent.getComponent().getClassName());
        Activity ask = Robolectric.buildActivity(DownloadDXHomeAskActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.check_dxhome), shadowOf(dialog).getTitle().toString());
        // Confirming the dialog must queue the download; the looper is idled so that happens
        // before the query.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every download, so the first row must carry the URL that
        // DetailsActivity.getDxHomeDownloadUrl(null) returns.
        Cursor downloads = dm.query(new DownloadManager.Query());
        assertTrue(downloads.moveToFirst());
        assertEquals(DetailsActivity.getDxHomeDownloadUrl(null),
                downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The asking activity must close itself once the choice is made.
        assertTrue(ask.isFinishing());
    }

    @Test
    public void previewShowsLockViewWithoutCallback() {
        // PreviewActivity places the lock view as the first child of its content frame.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        DXClassicLockScreenView view = (DXClassicLockScreenView)
                ((android.view.ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        ((View) view.findViewById(R.id.lockscreen_unlock_btn)).performClick();
        assertNotNull(view.carrierView.getText());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void batteryTextAndCarrierHideOnOverlapAndLightStopsAtFull() {
        // The preview gives a laid-out lock view without the service or its window.
        DXClassicLockScreenView view = (DXClassicLockScreenView) ((android.view.ViewGroup) Robolectric
                .buildActivity(PreviewActivity.class).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        DXClassicBatteryView strip = (DXClassicBatteryView) view.findViewById(R.id.lockscreen_battery);
        View text = view.findViewById(R.id.battery_text);
        // Moving the carrier down by 1000 px makes it overlap the battery text, so at 40% charging
        // both are expected to be hidden.
        view.carrierView.setTranslationY(1000);
        strip.setBatteryState(true, 40);
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.INVISIBLE, view.carrierView.getVisibility());

        // Starting the light and then reporting 100% must stop it: the light is gone, the pending
        // message 401 is removed and no animation is left on the view.
        strip.startMoveAnimation();
        strip.setBatteryState(true, 100);
        assertEquals(View.GONE, strip.batteryMoveLight.getVisibility());
        assertFalse(strip.handler.hasMessages(401));
        assertNull(strip.batteryMoveLight.getAnimation());
    }

    /**
     * On a 240×320 dp mdpi screen, 40% charging is expected to hide the text and the carrier line
     * without any overlap being forced.
     */
    @Test
    @Config(qualifiers = "w240dp-h320dp-mdpi")
    public void batteryTextAndCarrierHideOnNarrowScreen() {
        DXClassicLockScreenView view = lock();
        ((DXClassicBatteryView) view.findViewById(R.id.lockscreen_battery)).setBatteryState(true, 40);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.battery_text).getVisibility());
        assertEquals(View.INVISIBLE, view.carrierView.getVisibility());
    }
}
