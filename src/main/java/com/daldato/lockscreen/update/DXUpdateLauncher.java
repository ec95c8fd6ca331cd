/*
 * Drives the in-app update flow: it learns of new versions, decides whether to announce them, and
 * turns download progress into status-bar notifications. Update notices arrive as NEW_UPDATE
 * broadcasts or through checkAndNotifyUpdate, pass the gates in handleAvailableUpdate, and end in
 * the available notification that opens DownloadAskActivity. That activity answers with
 * DOWNLOAD_NOW or DOWNLOAD_LATER broadcasts. DOWNLOAD_NOW starts the library download, whose
 * progress comes back as broadcasts that refresh one ongoing notification and finally install the
 * update or post an error. State shared with DownloadAskActivity and DXUpdateLauncherReceiver
 * lives in static fields, and preferences keep the no-ask-again choice and the last announcement
 * time.
 */
package com.daldato.lockscreen.update;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;

import com.daldato.app.theme.dx_theme.lockscreen.R;
import com.daldato.appupdate.UpdateConfig;
import com.daldato.appupdate.UpdateInfo;
import com.daldato.appupdate.UpdateManager;
import com.daldato.lockscreen_sdk.SdkUtils;

import java.util.Date;

public class DXUpdateLauncher extends BroadcastReceiver {
    /** Held only by apps signed like this one: the updater's broadcasts are taken from them alone. */
    private static final String UPDATE_PERMISSION = "com.daldato.app.theme.dx_theme.themeapp.permission.UPDATE";
    /**
     * Only read and dismissed here. When it is non-null, onCheckNoUpdate and onCheckError replace
     * it with a result dialog.
     */
    private ProgressDialog progressDialog;
    private AlertDialog availableDialog;
    private AlertDialog upToDateDialog;

    private Context context;
    private UpdateManager updateManager;

    /**
     * Details of the latest known update. They are written by NEW_UPDATE handling,
     * DXUpdateLauncherReceiver and hasNewerVersion, and read by DownloadAskActivity;
     * newVersionCode 0 means no update is known yet.
     */
    public static int updatePriority;
    public static String newVersionName = "";
    public static String updateDescription = "";
    public static int newVersionCode = 0;

    private Notification availableNotification;
    NotificationManager notificationManager;
    /** whether the user has asked not to be asked again. */
    static boolean noAskAgain = false;
    /**
     * Version code the no-ask-again choice was made for; the choice suppresses notices for exactly
     * this version and no other.
     */
    static int noAskAgainVersion;

    /** whether DownloadAskActivity is visible. */
    static boolean downloadAskVisible = false;
    /** whether dialog is visible. */
    static boolean dialogShowing = false;
    /** whether an update check result is awaited. */
    static boolean checkDialogPending = false;

    /**
     * Being non-null is what hasMustUpdateNotification reports; cancelMustUpdateNotification
     * clears it along with notification id 1.
     */
    static Notification mustUpdateNotification;
    /**
     * Reused across progress updates so only the percent views change; cancelDownloadNotification
     * clears it so the next download builds a fresh one.
     */
    static Notification downloadNotification;
    /** whether download is being processed. */
    static boolean downloadInProgress = false;

    private UpdateCallbacks updateCallback;
    /**
     * Wraps this launcher and is passed into UpdateCallbacks, which is what downloadUpdate
     * receives.
     */
    private Handler handler = new LauncherHandler(this);

    public DXUpdateLauncher(Context context) {
        this.context = context;
        updateManager = UpdateManager.getInstance(context.getApplicationContext());
        updateManager.init();
        // Installing the listener here makes library download events come back as the broadcasts
        // registered below.
        updateManager.setDownloadProgressListener(new DXDownloadProgressListenerImpl());

        // pass the debug flag to the update library
        UpdateConfig.DEBUG = SdkUtils.DEBUG;

        // create update callbacks for later use
        updateCallback = new UpdateCallbacks(handler);

        // check if the user has asked not to update again
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_WORLD_READABLE);
        // Loaded once per launcher; later changes arrive through handleLaterClicked, which updates
        // both the statics and the preferences.
        noAskAgain = sp.getBoolean("UPDATE_NOASKIING_AGAIN", false);
        noAskAgainVersion = sp.getInt("UPDATE_NOASKIING_AGAIN_VERSION", 0);

        // register to receive updating status intents
        IntentFilter intentFilter = new IntentFilter("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_START");
        // Each action requires the sender to hold UPDATE_PERMISSION, and that includes this app's
        // own DXDownloadProgressListenerImpl and DownloadAskActivity broadcasts. The app must
        // therefore hold the permission too, or those events are dropped. NEW_UPDATE is not in
        // this set; only registerNewUpdateReceiver adds it.
        context.registerReceiver(this, intentFilter, UPDATE_PERMISSION, null);
        intentFilter = new IntentFilter("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_PROGRESS");
        context.registerReceiver(this, intentFilter, UPDATE_PERMISSION, null);
        intentFilter = new IntentFilter("com.daldato.lockscreen.update.ACTION_DOWNLOAD_COMPLETE");
        context.registerReceiver(this, intentFilter, UPDATE_PERMISSION, null);
        intentFilter = new IntentFilter("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_NOW");
        context.registerReceiver(this, intentFilter, UPDATE_PERMISSION, null);
        intentFilter = new IntentFilter("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_LATER");
        context.registerReceiver(this, intentFilter, UPDATE_PERMISSION, null);
    }

    /**
     * Must be called in addition to the constructor for this launcher to react to new-update
     * notices from DXUpdateLauncherReceiver.
     */
    public void registerNewUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.daldato.lockscreen.update.NEW_UPDATE");
        context.registerReceiver(this, intentFilter, UPDATE_PERMISSION, null);
    }

    public void log(String msg) {
        if (SdkUtils.DEBUG) {
            Log.i("com.daldato.lockscreen.update.DXUpdateLauncher", msg);
        }
    }

    /**
     * Clears the pending-check flag and shows the up-to-date dialog only if a progress dialog was
     * open; otherwise the check ends silently.
     */
    final void onCheckNoUpdate() {
        checkDialogPending = false;
        if (progressDialog != null) {
            dismissProgressDialog();
            showUpToDateDialog();
        }
    }

    final void onCheckError() {
        checkDialogPending = false;
        // The error is also shown while a download runs, even with no progress dialog. It goes
        // through showUpdateDialog, which does nothing if a dialog is already showing.
        if (progressDialog != null || isDownloading()) {
            dismissProgressDialog();
            showUpdateDialog(context.getString(R.string.update_download_error_network), context.getString(R.string.update_check_error_title));
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The last time is saved only after a notice is actually posted, so a suppressed notice does
     * not restart the interval. With no saved time, the stored 0 lets priorities 0 and 1 through.
     */
    private boolean shouldShowAvailable(int priority) {
        boolean result = true;
        if (priority == 2) {
            // always show
        } else if (priority == 0) { // when normal update, show once a day
            try {

                Date nowTime = new Date(System.currentTimeMillis());
                Date lastTime = new Date(getLastHandleAvailableTime(context));
                // Compares day of month, month and year in local time. A notice at 23:50 therefore
                // does not block one at 00:10 the next day, because the day of month differs. Any
                // exception leaves result true.
                if (nowTime.getDate() == lastTime.getDate() && nowTime.getMonth() == lastTime.getMonth()) {
                    if (nowTime.getYear() == lastTime.getYear()) {
                        result = false;
                    }
                }
            } catch (Exception e) {
            }
        } else if (priority == 1) {// show at most every six hours
            // Example: with the last notice at 10:00, a check at 15:59 gives 21,540,000 ms, which
            // is within 21,600,000, so nothing is shown. At 16:00:01 the gap is 21,601,000 ms and
            // the notice shows.
            if ((System.currentTimeMillis() - getLastHandleAvailableTime(context)) <= 21600000) {
                result = false;
            }
        } else {// unknown priority, don't show
            result = false;
        }
        return result;
    }

    /**
     * No-ask-again matches one version only. With noAskAgainVersion 120, a notice for 121 passes
     * that gate and goes on to the time rule.
     */
    private void handleAvailableUpdate(int newVersionCode, String newVersionName, int priority, String description) {
        log("handleAvailableByNotification newVersionCode=" + newVersionCode +
                ",newVersionName=" + newVersionName +
                ",priority=" + priority +
                ",description=" + description +
                ",getLastHandleAvailableDay=" + getLastHandleAvailableTime(context) +
                ",mUpdateNoAskingAgain=" + noAskAgain);

        // The statics are stored before any gate, so DownloadAskActivity shows the newest details
        // even when this notice is suppressed.
        DXUpdateLauncher.newVersionName = newVersionName;
        DXUpdateLauncher.updateDescription = description;
        DXUpdateLauncher.updatePriority = priority;
        DXUpdateLauncher.newVersionCode = newVersionCode;

        // display a notification

        if (isDownloading()) {
            // already downloading the update, ignore
        } else if (downloadAskVisible || dialogShowing) {
            // another update screen is visible, ignore
        } else if (noAskAgain && noAskAgainVersion == newVersionCode) {
            // the user asked not to be asked again about this version, ignore
        } else if (shouldShowAvailable(priority)) {
            // judge whether show the update
            showAvailableNotification(newVersionCode, newVersionName, priority, description);
        }
    }

    /**
     * Posts the available notice as notification id 4. Only after posting does it record the time
     * and report the event; if no PendingIntent is obtained, it returns without doing either.
     */
    private void showAvailableNotification(int newVersion, String newVersionName, int priority, String description) {

        if (!isDownloading()) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            Resources res = context.getResources();
            CharSequence title = res.getString(R.string.update_available_notification_title, res.getString(R.string.app_name));
            CharSequence details = res.getText(R.string.update_available_notification_msg);

            // Built once per launcher and reused; only the ticker and event info are refreshed on
            // each call.
            if (null == availableNotification) {
                availableNotification = new Notification();
                availableNotification.icon = R.drawable.app_update;
                availableNotification.flags = Notification.FLAG_AUTO_CANCEL;
                availableNotification.when = 0;
                availableNotification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            }
            availableNotification.tickerText = title;
            // add pending intent for the notification
            Intent intent = new Intent(context, DownloadAskActivity.class);
            // Lets DownloadAskActivity report that it was opened from this notice. The must-update
            // notice targets the same activity with request code 0, so under FLAG_UPDATE_CURRENT
            // whichever notice was posted last sets the extras both of them deliver.
            intent.putExtra("activity_start_from_notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (null == pi) {
                if (SdkUtils.DEBUG) {
                    Log.i("com.daldato.lockscreen.update.DXUpdateLauncher", "in updateNotification,pi=" + pi);
                }
                return;
            }
            availableNotification.setLatestEventInfo(context, title, details, pi);
            notificationManager.notify(4, availableNotification);

            saveLastHandleAvailableTime(context);
            UpdateManager.getInstance(context).reportEvent("nf");
        }
    }

    /**
     * Returns the time stored by saveLastHandleAvailableTime, or 0 if none was ever saved.
     */
    public static long getLastHandleAvailableTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_WORLD_READABLE);
        return prefs.getLong("pref_last_handle_available_time", 0);
    }

    public static void saveLastHandleAvailableTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_WORLD_READABLE);
        // commit is synchronous, so the next shouldShowAvailable call already sees this time.
        prefs.edit().putLong("pref_last_handle_available_time", System.currentTimeMillis()).commit();

    }

    private void showUpToDateDialog() {
        // Show a dialog that states that the latest version is
        // installed
        DialogInterface.OnClickListener dialogListener = new LauncherNoOpClickListener(this);

        // createDialog shows the dialog as it builds it; the field only keeps a reference.
        upToDateDialog = createDialog(context, context.getString(R.string.update_notification, context.getString(R.string.app_name)), context
                .getString(R.string.update_notify_newest), context.getString(R.string.update_ok), dialogListener);
    }

    private void showUpdateDialog(String message, String title) {
        // show update dialog only when there is no dialog displayed
        DialogInterface.OnClickListener dialogListener = new LauncherIgnoreClickListener(this);

        // Allows one update dialog at a time. dialogShowing stays true until something resets it,
        // and while it is true handleAvailableUpdate posts nothing either.
        if (!dialogShowing) {
            availableDialog = createDialog(context, title, message, context.getString(R.string.update_ok), dialogListener);
            availableDialog.setOnDismissListener(new LauncherDismissListener(this));

            dialogShowing = true;
        }
    }

    public static AlertDialog createDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveLabel,
            DialogInterface.OnClickListener positiveListener) {
        return createDialog(context, title, message, positiveLabel, positiveListener, null, null, null, null, null);
    }

    /**
     * Null labels leave out their buttons and a null cancelListener sets none, while every dialog
     * gets a BackKeyListener. builder.show() both builds and displays, so callers receive a dialog
     * that is already visible.
     */
    public static AlertDialog createDialog(Context context, CharSequence title, CharSequence message, CharSequence positiveLabel,
            DialogInterface.OnClickListener positiveListener, CharSequence negativeLabel, DialogInterface.OnClickListener negativeListener,
            CharSequence neutralLabel, DialogInterface.OnClickListener neutralListener, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        if (positiveLabel != null)
            builder.setPositiveButton(positiveLabel, positiveListener);
        if (negativeLabel != null)
            builder.setNegativeButton(negativeLabel, negativeListener);
        if (neutralLabel != null)
            builder.setNeutralButton(neutralLabel, neutralListener);
        if (cancelListener != null)
            builder.setOnCancelListener(cancelListener);
        builder.setOnKeyListener(new BackKeyListener());

        return builder.show();
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            String action = intent.getAction();
            log("onReceive:" + action);

            // only handle broadcasts addressed to this package
            String packageName = intent.getStringExtra("PACKAGE_NAME");
            if (!context.getPackageName().equals(packageName)) {
                return;
            }

            // A start event is handled like progress, but it goes through onDownloadProgress,
            // which also removes the must-update notification.
            if ("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_START".equals(action)) {
                long bytesSoFar = intent.getLongExtra("DOWNLOAD_BYTES_SOFAR", 0);
                long totalBytes = intent.getLongExtra("DOWNLOAD_TOTAL_BYTES", 0);

                String filename = intent.getStringExtra("DOWNLOAD_FILENAME");
                onDownloadProgress(filename, bytesSoFar, totalBytes);

            } else if ("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_PROGRESS".equals(action)) {
                long bytesSoFar = intent.getLongExtra("DOWNLOAD_BYTES_SOFAR", 0);
                long totalBytes = intent.getLongExtra("DOWNLOAD_TOTAL_BYTES", 0);

                updateProgress(bytesSoFar, totalBytes);
            } else if ("com.daldato.lockscreen.update.ACTION_DOWNLOAD_COMPLETE".equals(action)) {
                boolean success = intent.getBooleanExtra("SUCCESS", false);
                int result = intent.getIntExtra("DOWNLOAD_RESULT", 0);

                String filename = intent.getStringExtra("DOWNLOAD_FILENAME");
                handleDownloadComplete(filename, success, result);
            } else if ("com.daldato.lockscreen.update.NEW_UPDATE".equals(action)) {
                // Missing extras give 0 for the numbers and null for the strings. The values go
                // both into the statics and straight into handleAvailableUpdate.
                newVersionCode = intent.getIntExtra("new_vc", 0);
                updatePriority = intent.getIntExtra("update-pri", 0);
                updateDescription = intent.getStringExtra("update-dspt");
                newVersionName = intent.getStringExtra("new-vn");
                handleAvailableUpdate(newVersionCode, newVersionName, updatePriority, updateDescription);
            } else if ("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_NOW".equals(action)) {
                onDownloadNow();
            } else if ("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_LATER".equals(action)) {
                // This local shadows the static field of the same name; handleLaterClicked is what
                // writes the static.
                boolean noAskAgain = intent.getBooleanExtra("NO_ASK_AGAIN", false);
                handleLaterClicked(noAskAgain);
            }
        } catch (Exception e) {
            Log.e("DXUpdateLauncher", "onReceive failed: " + intent.getAction(), e);
        }
    }

    /**
     * notificationManager must be set before cancelMustUpdateNotification, which uses it without a
     * null check.
     */
    private void onDownloadProgress(String filename, long bytesSoFar, long totalBytes) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 点击下载后，将强制升级通知消去
        cancelMustUpdateNotification();

        // Display a notification
        int percent = 0;
        // Example: 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25 percent. A total
        // of 0 or less keeps 0 instead of dividing by zero, and the product is computed in long
        // before the cast.
        if (totalBytes > 0) {
            percent = (int) (bytesSoFar * 100 / totalBytes);
        }
        updateDownloadNotification(context.getApplicationContext(), percent, false, false, 0);
    }

    /**
     * Requires notificationManager to be non-null; onDownloadProgress and onDownloadNow set it
     * first.
     */
    public void cancelMustUpdateNotification() {
        notificationManager.cancel(1);
        mustUpdateNotification = null;
    }

    /**
     * On completion it removes the progress notice and then installs the update or reports the
     * error; result 1 is only logged, and every other failure posts an error notice. Otherwise it
     * posts or refreshes the ongoing progress notice as id 2 and marks the download as running.
     */
    private void updateDownloadNotification(Context context, int percent, boolean downloadComplete, boolean success, int result) {
        if (SdkUtils.DEBUG) {
            Log.i("com.daldato.lockscreen.update.DXUpdateLauncher", "percent=" + percent + ",done=" + downloadComplete + ",success=" + success
                    + ",result=" + result);
        }
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (downloadComplete) {
            cancelDownloadNotification();
            if (success) {
                UpdateManager.getInstance(context.getApplicationContext()).installUpdate(null);
            } else {
                if (result != 1) {
                    showDownloadError(result);
                } else {
                    Log.e("DXUpdateLauncher", "download error:result=" + result);
                }
            }
        } else {
            String text = context.getString(R.string.update_download_message, context.getString(R.string.app_name));

            Intent intent = new Intent(context, DownloadProgressActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tapping the progress notice opens DownloadProgressActivity; request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // We show a customized RemoteView
            if (downloadNotification == null) {
                RemoteViews contentView = new RemoteViews(this.context.getPackageName(), R.layout.statusbar_download);
                contentView.setImageViewResource(R.id.icon, R.drawable.app_update);
                contentView.setTextViewText(R.id.title, text);
                contentView.setTextViewText(R.id.percent, percent + "%");
                contentView.setProgressBar(R.id.progress_bar, 100, percent, false);
                downloadNotification = new Notification();
                downloadNotification.icon = R.drawable.app_update;
                downloadNotification.when = 0;
                downloadNotification.flags = Notification.FLAG_ONGOING_EVENT;
                downloadNotification.defaults = 0;
                downloadNotification.sound = null;
                downloadNotification.vibrate = null;
                downloadNotification.contentIntent = contentIntent;
                downloadNotification.tickerText = text;
                downloadNotification.contentView = contentView;
            } else {
                RemoteViews contentView = downloadNotification.contentView;
                contentView.setTextViewText(R.id.percent, percent + "%");
                contentView.setProgressBar(R.id.progress_bar, 100, percent, false);
            }
            // Set on every progress update, so isDownloading stays true until
            // cancelDownloadNotification runs at completion.
            downloadInProgress = true;
            notificationManager.notify(2, downloadNotification);
        }
    }

    /**
     * Maps the result code to one of four messages and posts it as id 3 with an empty Intent.
     * Example: 6 selects the insufficient-space text, 4 or 5 the SD-card text, 3, 7 or 9 the
     * network text, and any other code the generic text. notificationManager is already set by
     * updateDownloadNotification when this runs.
     */
    private void showDownloadError(int result) {
        String text;
        if (result == 7 || result == 3 || result == 9) {
            text = context.getString(R.string.update_download_error_network);
        } else if (result == 4 || result == 5) {
            text = context.getString(R.string.update_download_error_sdcard);
        } else if (result == 6) {
            text = context.getString(R.string.update_download_error_insuffient_space);
        } else {
            text = context.getString(R.string.update_download_error_unknown);
        }
        Log.e("DXUpdateLauncher", "download error:result=" + result);
        Intent intent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        CharSequence title = context.getString(R.string.update_download_error_title);

        Notification notification = new Notification(R.drawable.app_update, title, 0);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, title, text, contentIntent);
        notificationManager.notify(3, notification);

    }

    /**
     * Same percent rule as onDownloadProgress, but without cancelling the must-update
     * notification.
     */
    private void updateProgress(long bytesSoFar, long totalBytes) {
        int percent = 0;
        if (totalBytes > 0) {
            percent = (int) (bytesSoFar * 100 / totalBytes);
        }

        updateDownloadNotification(context.getApplicationContext(), percent, false, false, 0);
    }

    public void handleDownloadComplete(String filename, boolean success, int result) {
        if (SdkUtils.DEBUG) {
            Log.i("com.daldato.lockscreen.update.DXUpdateLauncher", "handleDownloadComplete,filename=" + filename + ",success=" + success + ",result="
                    + result);
        }
        // The completion branch ignores the 100 percent passed here.
        updateDownloadNotification(context.getApplicationContext(), 100, true, success, result);
    }

    /**
     * Clearing downloadNotification makes the next download rebuild it, and clearing
     * downloadInProgress lets handleAvailableUpdate announce again.
     */
    public void cancelDownloadNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(2);
        downloadNotification = null;
        downloadInProgress = false;
    }

    public static boolean isDownloading() {
        return downloadInProgress;
    }

    public static boolean hasMustUpdateNotification() {
        return mustUpdateNotification != null;
    }

    /**
     * For priority 0 or an unknown priority, stores the checkbox choice against the current
     * newVersionCode, both in memory and in preferences. For priorities 1 and 2, ignores the
     * checkbox and posts the ongoing must-update notice instead.
     */
    public void handleLaterClicked(boolean noAskAgain) {
        if (!isMustUpdate()) {
            // save user's doNotAskAgainCheck setting
            DXUpdateLauncher.noAskAgain = noAskAgain;
            noAskAgainVersion = newVersionCode;
            saveNoAskAgain(noAskAgain, newVersionCode);
        } else {
            // Show the status bar notification within which
            // we can continue to update later.
            showMustUpdateNotification();
        }
    }

    private void saveNoAskAgain(boolean noAskAgain, int newVersionCode) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("UPDATE_NOASKIING_AGAIN", noAskAgain);
        ed.putInt("UPDATE_NOASKIING_AGAIN_VERSION", newVersionCode);
        ed.commit();
    }

    /**
     * Any priority other than 1 or 2, unknown ones included, counts as optional.
     */
    private boolean isMustUpdate() {
        return updatePriority == 1 || updatePriority == 2;
    }

    /**
     * Show the status bar notification that continues the update which was not
     * completed before.
     */
    private void showMustUpdateNotification() {
        // Skipped while downloading or while a must-update notice already exists, so repeated
        // later choices post it only once.
        if (!isDownloading() && !hasMustUpdateNotification()) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            Resources res = context.getResources();
            CharSequence title = res.getString(R.string.update_must_update_notification_title, res.getString(R.string.app_name));
            CharSequence details = res.getText(R.string.update_must_update_notification_msg);

            // Ongoing and without auto-cancel, so it stays until cancelMustUpdateNotification
            // removes id 1.
            if (null == mustUpdateNotification) {
                mustUpdateNotification = new Notification();
                mustUpdateNotification.icon = R.drawable.app_update;
                mustUpdateNotification.when = 0;
                mustUpdateNotification.flags = Notification.FLAG_ONGOING_EVENT;
                mustUpdateNotification.defaults = 0;
                mustUpdateNotification.sound = null;
                mustUpdateNotification.vibrate = null;
            }
            mustUpdateNotification.tickerText = title;

            // add pending intent for the notification
            Intent intent = new Intent(context, DownloadAskActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (null == pi) {
                if (SdkUtils.DEBUG) {
                    Log.i("com.daldato.lockscreen.update.DXUpdateLauncher", "in updateNotification,pi=" + pi);
                }
                return;
            }

            mustUpdateNotification.setLatestEventInfo(context, title, details, pi);
            notificationManager.notify(1, mustUpdateNotification);
        }
    }

    /**
     * Start updating.
     */
    public void onDownloadNow() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 先把强升的通知拿掉
        cancelMustUpdateNotification();
        // If the library needs no download, the update installs at once and the flag set by
        // DownloadAskActivity is cleared. Otherwise downloadUpdate runs with the callbacks built
        // in the constructor, and progress comes back as the broadcasts handled in onReceive.
        if (!updateManager.needsDownload()) {
            updateManager.installUpdate(null);
            downloadInProgress = false;
        } else {
            updateManager.downloadUpdate(updateCallback);
        }
    }

    /**
     * Fills the statics from the library's stored update info only when no version is known yet,
     * so values from a NEW_UPDATE notice take precedence. Example: with newVersionCode 0 and no
     * info, it compares 0 with the installed code and returns false.
     */
    public boolean hasNewerVersion() {

        if (newVersionCode == 0) {
            UpdateInfo info = updateManager.getUpdateInfo();
            if (info != null) {
                newVersionCode = info.versionCode;
                newVersionName = info.versionName;
                updatePriority = info.priority;
                updateDescription = info.description;
            }
        }

        return newVersionCode > SdkUtils.getVersionCode(context);
    }

    /**
     * Announces through the same gates as a NEW_UPDATE notice, but uses the library's info rather
     * than whatever statics hasNewerVersion kept.
     */
    public void checkAndNotifyUpdate() {
        if (hasNewerVersion()) {
            UpdateInfo info = updateManager.getUpdateInfo();
            if (info != null) {
                handleAvailableUpdate(info.versionCode, info.versionName, info.priority, info.description);
            }
        }
    }

}
