/*
 * Preview screen for a theme package. When an installed launcher answers the theme details action,
 * it hands off to that launcher's page; otherwise it shows slidable preview images and apply
 * buttons. launcherState and applyDirectly are static and recomputed by detectLauncher on create,
 * resume and every click. applyTheme branches on them to broadcast an apply request, show an
 * explanatory dialog, or save theme info and install a bundled launcher APK from assets. Preview
 * bitmaps live in ten slots in ThemeLoader, indexed by page modulo ten, which showPage moves
 * between page views as the user scrolls.
 */
package com.daldato.lockscreen.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.A0JiltTzUtZwbEN.R;
import com.daldato.lockscreen_sdk.LockscreenUtils;
import com.daldato.lockscreen_sdk.StatsReporter;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ThemeMain extends Activity implements View.OnClickListener, SlideListener {
    protected ThemeLoader theme;
    protected ThemeViews layout;
    /**
     * Every detectLauncher call resets this to false; PackageAddedReceiver sets it to true when a
     * launcher is installed while this screen is open.
     */
    static boolean applyDirectly = false;
    /**
     * One-based page number shown in currentPageText; showPage receives zero-based indexes derived
     * from it.
     */
    protected int currentPage = 1;
    /**
     * One ImageView per preview, in the same order as slideView's children; only views whose index
     * is recorded in theme.previewIndexes hold a bitmap.
     */
    private ArrayList<ImageView> pageViews = new ArrayList<ImageView>();
    private TextView installHint;
    /**
     * Guards against key repeat: holding the menu key toggles the bars once, and onKeyUp clears
     * the flag.
     */
    private boolean menuKeyDown = false;
    /**
     * Created and shown by sendApplyBroadcast; applyTheme and onDestroy dismiss it when it is
     * non-null.
     */
    ProgressDialog progressDialog = null;
    private BroadcastReceiver packageReceiver = new PackageAddedReceiver(this);
    /**
     * Dialog ids passed to showDialog and removeDialog and dispatched by onCreateDialog.
     */
    public static final int DXHOME_CHECK_DIALOG = 0;
    public static final int INVALID_THEME_DIALOG = 1;
    public static final int OLD_DXHOME_DIALOG = 2;
    public static final int IPHONE_CHECK_DIALOG = 3;
    /**
     * Values of launcherState. DEFAULT means the fixed launcher component resolves, LAUNCHER means
     * only the launcher action resolves, BOTH means both resolve, and NONE means neither does.
     */
    private static final int DEFAULT_AVAILABLE = 1;
    private static final int LAUNCHER_AVAILABLE = 2;
    private static final int BOTH_AVAILABLE = 3;
    private static final int NONE_AVAILABLE = 4;
    /**
     * Static, so other classes can read the last detection result; each detectLauncher call
     * overwrites it.
     */
    static int launcherState = NONE_AVAILABLE;

    /**
     * First line of the lc.txt asset, trimmed. It stays empty when the asset cannot be opened and
     * ends up null when the asset has no line, because trim then throws and the exception is
     * caught. It is appended to the download URL as themelc.
     */
    static String launcherCode;
    public static String homeDirName = "DXHome/";
    public static String filesDirPath = "/data/data/com.daldato.app.theme.dx_theme.iphone/files/";
    /**
     * Built once, at class load, from the external storage root.
     */
    public static String externalDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + homeDirName;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If any activity handles the details action, one of the two known launcher packages is
        // asked to show this package's details, and the first package checked wins. The screen
        // then finishes before any layout is inflated or the receiver is registered.
        ArrayList<String> availablePackages = ThemeMain.queryPackagesForAction(this, "daldato.intent.action.ThemeDetails");
        if (availablePackages != null) {
            if (availablePackages.contains("com.daldato.dxlauncher")) {
                // start launcher's details page
                Intent intent = new Intent("daldato.intent.action.ThemeDetails");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.daldato.dxlauncher");
                intent.putExtra("Theme_details_selected_pkg", getPackageName());
                startActivity(intent);
                finish();
                return;
            } else if (availablePackages.contains("com.daldato.dxhome")) {
                // start launcher's details page
                Intent intent = new Intent("daldato.intent.action.ThemeDetails");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage("com.daldato.dxhome");
                intent.putExtra("Theme_details_selected_pkg", getPackageName());
                startActivity(intent);
                finish();
                return;
            }
        }

        // The window feature has to be requested before setContentView adds content; the platform
        // throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.theme_theme_preview);

        installHint = (TextView)findViewById(R.id.theme_install_launcher_tv);
        // Reset before reading, so a failed open leaves an empty code instead of one left by an
        // earlier instance.
        launcherCode = "";
        try {
            InputStreamReader reader = new InputStreamReader(getResources().getAssets().open("lc.txt"));
            BufferedReader bufferReader = new BufferedReader(reader);
            launcherCode = bufferReader.readLine();
            bufferReader.close();
            launcherCode = launcherCode.trim();
        } catch (Exception e) {
            // Do nothing.
        }

        // ThemeLoader and ThemeViews are built before detectLauncher; showPage, updateInfo and the
        // click handler all depend on both.
        theme = new ThemeLoader(this);
        layout = new ThemeViews(this);
        layout.setClickListener(this);
        layout.setSlideListener(this);
        detectLauncher();
        if (launcherState == NONE_AVAILABLE) {
            // Stats are initialised only when no launcher is detected, while the open event below
            // is reported either way.
            StatsReporter.init(this);
        }
        // ConfigSyncTask runs on its own thread, off the UI thread.
        new Thread(new ConfigSyncTask(this)).start();

        StatsReporter.reportEvent("ThemeOpen");
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package URI, so without this data scheme the filter
        // would not match them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Reads the whole response body of the URL as text, in 512-character chunks using the default
     * charset, and returns null when an IOException occurs.
     */
    String fetchJson(String url) {
        URL fetchURL = null;
        try {
            fetchURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            StringBuilder builder = new StringBuilder();
            HttpURLConnection urlConnection = (HttpURLConnection)fetchURL.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            Reader reader = new InputStreamReader(in);
            char[] buffer = new char[512];
            int len;
            // Reader.read blocks until input is available and returns -1 only at end of stream, so
            // for this non-empty buffer the loop ends exactly at end of stream.
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            in.close();
            return builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
    }

    /**
     * Refreshes the install hint each time the screen comes back to the foreground. For
     * LAUNCHER_AVAILABLE alone no branch runs, so the hint keeps its earlier visibility and text.
     */
    protected void onResume() {
        detectLauncher();
        if (launcherState == NONE_AVAILABLE) {
            installHint.setVisibility(View.VISIBLE);
            installHint.setText(R.string.theme_install_launcher_msg);
        } else if (launcherState == DEFAULT_AVAILABLE || launcherState == BOTH_AVAILABLE) {
            try {
                PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.daldato.dxhome", 0);
                int launcherVersion = pkgInfo.versionCode;
                // Version codes below 300 count as outdated: 299 shows the update message, while
                // 300 hides the hint.
                if (launcherVersion < 300) {
                    installHint.setVisibility(View.VISIBLE);
                    installHint.setText(R.string.theme_install_latest_launcher_msg);
                } else {
                    installHint.setVisibility(View.GONE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the hint falls back to the same install message as
                // NONE_AVAILABLE.
                installHint.setVisibility(View.VISIBLE);
                installHint.setText(R.string.theme_install_launcher_msg);
            }
        }
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        StatsReporter.activityStarted();
    }

    final String getFallbackUrl() {
        return "https://links.example/launcher/launcher_iphone5";
    }

    // get url for launcher download
    final String buildDownloadUrl() {
        // Starts at 1, which is kept when this package's own info cannot be read. For example,
        // launcherCode x and versionCode 12 give the query themelc=x&themevc=12.
        int version = 1;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return "https://downloads.example/launcher/download?" + "themelc=" + launcherCode + "&"
                + "themevc=" + version;
    }

    /**
     * Starts from NONE and upgrades: the component check gives DEFAULT, then the action check
     * turns DEFAULT into BOTH or NONE into LAUNCHER. It also clears applyDirectly each time it
     * runs.
     */
    void detectLauncher() {
        launcherState = NONE_AVAILABLE;
        applyDirectly = false;
        if (isLauncherComponentInstalled(getBaseContext())) {
            launcherState = DEFAULT_AVAILABLE;
        }
        if (isLauncherActionInstalled(getBaseContext())) {
            if (launcherState == DEFAULT_AVAILABLE) {
                launcherState = BOTH_AVAILABLE;
            } else {
                launcherState = LAUNCHER_AVAILABLE;
            }
        }
    }

    /**
     * True when any activity resolves the launcher action, whichever package provides it.
     */
    public static boolean isLauncherActionInstalled(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.daldato.dxhome.LAUNCHER");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        return infos.size() > 0;
    }

    /**
     * The explicit class name restricts the query to that one activity in that one package, so
     * this is true only when that exact activity exists.
     */
    public static boolean isLauncherComponentInstalled(Context context) {
        Intent intent = new Intent();
        PackageManager pm = context.getPackageManager();
        intent.setClassName("com.daldato.dxhome", "com.daldato.launcher2.Launcher");
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        return infos.size() > 0;
    }

    /**
     * Loads page idx's preview through slot idx % 10 and clears the view of whichever page last
     * used that slot. Example: showing page 12 after page 2 empties page 2's view and records slot
     * 2 as page 12's. Out-of-range indexes are ignored, which lets onPageScrolled ask for
     * neighbours past either end.
     */
    protected void showPage(int idx) {
        if (idx < 0 || idx >= layout.slideView.getChildCount()) {
            return;
        }
        Bitmap slotBitmap = theme.previews[idx % 10];
        int lastIdx = theme.previewIndexes[idx % 10];
        // The slot already belongs to this page, so there is nothing to do.
        if (lastIdx == idx) {
            return;
        }
        // -1 marks a slot that no page uses, as releaseResources sets it.
        if (lastIdx != -1) {
            pageViews.get(lastIdx).setImageBitmap(null);
        }
        theme.previewIndexes[idx % 10] = idx;
        ImageView view = pageViews.get(idx);
        view.setImageBitmap(slotBitmap);
        stretchImage(view);
        // stretchImage is protected and can be overridden to replace the image. If the view then
        // holds a different bitmap, the slot adopts it and recycles the old one, so each slot
        // keeps one live bitmap.
        Bitmap shownBitmap = ((BitmapDrawable)view.getDrawable()).getBitmap();
        if (shownBitmap != slotBitmap) {
            theme.previews[idx % 10] = shownBitmap;
            slotBitmap.recycle();
        }
    }

    /**
     * postUpdate queues message 1 here, so the update runs later on the looper of the thread that
     * created this activity.
     */
    private Handler handler = new ThemeHandler(this);

    protected void postUpdate() {
        handler.sendEmptyMessage(1);
    }

    protected void stretchImage(ImageView image) {
        image.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The top bar's visibility decides the direction, and the two bars and the page counter are
     * switched together, so they stay in step as long as nothing else changes them one by one.
     */
    protected void toggleSlider() {
        if (layout.topBar.getVisibility() == View.GONE) {
            layout.topBar.setVisibility(View.VISIBLE);
            layout.topBar.startAnimation(layout.topBarEnter);
            layout.bottomBar.setVisibility(View.VISIBLE);
            layout.bottomBar.startAnimation(layout.bottomBarEnter);
            layout.numberContainer.setVisibility(View.VISIBLE);
            layout.numberContainer.startAnimation(layout.numberShow);
        } else {
            layout.topBar.setVisibility(View.GONE);
            layout.topBar.startAnimation(layout.topBarExit);
            layout.bottomBar.setVisibility(View.GONE);
            layout.bottomBar.startAnimation(layout.bottomBarExit);
            layout.numberContainer.setVisibility(View.GONE);
            layout.numberContainer.startAnimation(layout.numberHide);
        }
    }

    /**
     * Adds one full-size ImageView per preview to both slideView and pageViews, in matching index
     * order as showPage needs. This must run before updateInfo reads the child count.
     */
    protected void initPageViews() {
        int count = theme.previewCount;
        for (int i = 0; i < count; ++i) {
            ImageView page = new ImageView(this);
            pageViews.add(page);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            layout.slideView.addView(page, params);
        }
    }

    protected void updateButtons() {
        if (theme != null) {
            // Selections 1 and 4 show the two-button group, and every other index shows the single
            // button; both apply ids lead to applyTheme in onClick.
            switch (theme.getSelectedIndex()) {
                case 1:
                case 4:
                    layout.singleButtonGroup.setVisibility(View.GONE);
                    layout.twoButtonGroup.setVisibility(View.VISIBLE);
                    break;
                default:
                    layout.singleButtonGroup.setVisibility(View.VISIBLE);
                    layout.twoButtonGroup.setVisibility(View.GONE);
                    break;
            }
        }
    }

    protected void updateInfo() {
        if (theme != null) {
            layout.nameText.setText(theme.getThemeName());
            // getThemeSize returns a fixed string whatever theme is passed.
            String size = getThemeSize(theme);
            layout.infoText.setText(theme.getAuthor() + " | " + size);
            // Resets the counter to the first page, and the total is the number of page views that
            // initPageViews added.
            currentPage = 1;
            layout.totalPageText.setText(String.valueOf(layout.slideView.getChildCount()));
            layout.currentPageText.setText(String.valueOf(currentPage));
        }
    }

    public static String getThemeSize(ThemeLoader theme) {
        return "0.22M";
    }

    /**
     * Order matters: the pages are built first, then the text that counts them, then the buttons,
     * and finally the first preview update is queued.
     */
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        initPageViews();
        updateInfo();
        updateButtons();
        postUpdate();
    }

    protected void onPause() {
        super.onPause();
        // Bitmaps are released only when the activity is finishing, so a pause for another screen
        // keeps the previews loaded.
        if (isFinishing()) {
            releaseResources();
        }
    }

    /**
     * Empties the page views and marks all ten slots unused with -1, recycling each bitmap so its
     * pixel memory is freed without waiting for garbage collection.
     */
    void releaseResources() {
        layout.slideView.release();
        pageViews.clear();
        for (int i = 0; i < 10; ++i) {
            theme.previewIndexes[i] = -1;
            if (theme.previews[i] != null) {
                theme.previews[i].recycle();
            }
            theme.previews[i] = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Detection reruns on every click, so applyTheme works from the current launcher state.
        detectLauncher();
        switch (v.getId()) {
            case R.id.theme_slider_container:
                // A tap on the preview area toggles the bars and then calls the onSliderTapped
                // hook, which does nothing here but can be overridden.
                toggleSlider();
                onSliderTapped();
                break;
            case R.id.theme_toggle_icon:
                onToggleIcon();
                break;
            case R.id.theme_apply:
            case R.id.theme_apply_single:
                applyTheme();
                break;
        }
    }

    protected void onSliderTapped() {

    }

    protected void onToggleIcon() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DXHOME_CHECK_DIALOG:
                return createDxHomeCheckDialog();
            case INVALID_THEME_DIALOG:
                return createInvalidThemeDialog();
            case OLD_DXHOME_DIALOG:
                return createOldDxHomeDialog();
            case IPHONE_CHECK_DIALOG:
                return createIphoneCheckDialog();
            default:
                // The default returns null, so only the four ids above produce dialogs.
                return super.onCreateDialog(id);
        }
    }

    /**
     * Shown by saveThemeInfo when the bundled install cannot start; its only button goes to
     * FallbackDownloadListener.
     */
    private Dialog createIphoneCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_iphone_dxhome_info).setTitle(
                R.string.check_iphone_dxhome).setCancelable(true).setIcon(R.drawable.dx_home)
                .setPositiveButton(R.string.download, new FallbackDownloadListener(this));

        return builder.create();
    }

    /**
     * Offers cancel, which goes to NoOpDialogListener, or download, which goes to
     * LauncherDownloadListener.
     */
    private Dialog createOldDxHomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(R.string.old_dxhome_info)
                .setTitle(R.string.old_dxhome)
                .setCancelable(true)
                .setIcon(R.drawable.dx_home)
                .setNegativeButton(R.string.cancel, new NoOpDialogListener(this))
                .setPositiveButton(R.string.download, new LauncherDownloadListener(this));
        return builder.create();
    }

    /**
     * Shown by applyTheme when no launcher is detected and the theme's dataType is 0 or 1; its
     * download button goes to SaveThemeListener.
     */
    private Dialog createDxHomeCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.check_dxhome_info).setTitle(R.string.check_dxhome)
                .setCancelable(true).setIcon(R.drawable.dx_home)
                .setPositiveButton(R.string.download, new SaveThemeListener(this));

        return builder.create();
    }

    /**
     * Shown by applyTheme when only the launcher action resolves, applyDirectly is false and
     * dataType is 0 or 1; OK goes to FinishDialogListener.
     */
    private Dialog createInvalidThemeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.invalid_theme_info).setTitle(R.string.invalid_theme)
                .setCancelable(true).setIcon(R.drawable.dx_home)
                .setPositiveButton(R.string.ok, new FinishDialogListener(this));

        return builder.create();
    }

    /**
     * If LockscreenUtils reports the launcher package installed, it is simply started. Otherwise,
     * after the apply time is recorded, launcherState picks the path. NONE shows the check dialog
     * for dataType 0 or 1 and saves info and installs for other types. DEFAULT installs below
     * version 300 and broadcasts otherwise. LAUNCHER broadcasts unless applyDirectly is false and
     * dataType is 0 or 1. BOTH always broadcasts.
     */
    protected void applyTheme() {
        StatsReporter.reportEvent("ThemeUse");
        // Removing the cached dialogs makes onCreateDialog build fresh ones on the next
        // showDialog.
        removeDialog(INVALID_THEME_DIALOG);
        removeDialog(DXHOME_CHECK_DIALOG);
        removeDialog(OLD_DXHOME_DIALOG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // This early return comes before saveTimestamps and the switch, so neither runs in this
        // case.
        if (LockscreenUtils.isPackageInstalled(this, "com.daldato.dxhome")) {
            if (LockscreenUtils.DEBUG) {
                Log.i("LockscreenApplication", "DXHome has installed, just start it.");
            }
            LockscreenUtils.startDxHome(this);
            return;
        }

        saveTimestamps(getApplicationContext());
        switch (launcherState) {
            case NONE_AVAILABLE:
                if (theme.dataType == 0 || theme.dataType == 1) {
                    showDialog(DXHOME_CHECK_DIALOG);
                } else {
                    saveThemeInfo();
                }
                break;
            case DEFAULT_AVAILABLE:
                try {
                    PackageInfo pkgInfo = getPackageManager().getPackageInfo("com.daldato.dxhome", 0);
                    int launcherVersion = pkgInfo.versionCode;
                    if (launcherVersion < 300) {
                        saveThemeInfo();
                    } else {
                        sendApplyBroadcast();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed lookup is only logged, so this case ends with no dialog and no
                    // broadcast.
                    e.printStackTrace();
                }
                break;
            case LAUNCHER_AVAILABLE:
                if (applyDirectly) {
                    sendApplyBroadcast();
                } else {
                    if (theme.dataType == 0 || theme.dataType == 1) {
                        showDialog(INVALID_THEME_DIALOG);
                    } else {
                        sendApplyBroadcast();
                    }

                }
                break;
            case BOTH_AVAILABLE:
                sendApplyBroadcast();
                break;
        }
    }

    /**
     * Writes the current time under the key time in two preference files, one named after this
     * package and one named dx-theme, committing each synchronously.
     */
    private static void saveTimestamps(Context context) {
        // save the last apply time
        SharedPreferences launcherPref = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor launcherEditor = launcherPref.edit();
        launcherEditor.putLong("time", System.currentTimeMillis());
        launcherEditor.commit();

        // save the last apply time for dx-theme
        SharedPreferences preference = context.getSharedPreferences("dx-theme",
                Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Records the apply time even when it then returns false without broadcasting, which happens
     * when LockscreenUtils says the launcher cannot be installed. Otherwise it asks this package's
     * UnZipReceiver to extract theme assets, then starts the bundled install and returns whether
     * that start succeeded.
     */
    public static boolean unzipAndInstall(Context context, String uid) {
        saveTimestamps(context.getApplicationContext());

        if (!LockscreenUtils.canInstallLauncher()) {
            return false;
        } else {
            Intent intent = new Intent();
            intent.setAction("com.daldato.theme.action.UNZIP_ASSETS");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            return installFromAssets(context, uid);
        }
    }

    /**
     * Stores the theme name, status type and data type in both preference files, then tries the
     * bundled install; if the install cannot start, the fallback download dialog is shown.
     */
    private void saveThemeInfo() {
        SharedPreferences preferences = getSharedPreferences("dx-theme", Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("name", theme.getThemeName());
        editor.putInt("status_type", theme.statusType);
        editor.putInt("data_type", theme.dataType);
        editor.commit();

        SharedPreferences preference = getSharedPreferences(getPackageName(),
                Context.MODE_WORLD_READABLE);
        editor = preference.edit();
        editor.putString("name", theme.getThemeName());
        editor.putInt("status_type", theme.statusType);
        editor.putInt("data_type", theme.dataType);
        editor.commit();

        if (!unzipAndInstall(this, "ThemeInsSu")) {
            showDialog(IPHONE_CHECK_DIALOG);
        }
    }

    /**
     * Copies the bundled asset into internal storage as DX-Launcher.apk, then opens the installer
     * on that file. Any exception, including a missing asset, yields false.
     */
    private static boolean installFromAssets(Context context, String uid) {
        try {
            copyApkToInternal(context, context.getAssets().open("DX-Launcher.mp3"));
            launchInstaller(context, context.getFileStreamPath("DX-Launcher.apk").getPath(), uid);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Opens the system installer on the file through ACTION_VIEW with the package-archive MIME
     * type. NEW_TASK is needed because the context passed in may not be an activity.
     */
    private static void launchInstaller(Context context, String path, String uid) {
        Intent installerIntent = new Intent(Intent.ACTION_VIEW);
        installerIntent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive");
        // This package starts the install, so it is the installer.
        installerIntent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());
        installerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(installerIntent);
    }

    /**
     * Streams the input to DX-Launcher.apk under externalDirPath in 64 KiB chunks, creating the
     * folder first; mkdir creates only the last path segment, not missing parents.
     */
    private static void copyApkToSdcard(InputStream in) throws IOException {
        byte[] data = new byte[65536];
        int read;

        File file = new File(externalDirPath);
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(externalDirPath, "DX-Launcher.apk");

        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos, 65536);

        while ((read = in.read(data, 0, data.length)) != -1) {
            bos.write(data, 0, read);
        }

        bos.flush();
        bos.close();
        in.close();

    }

    /**
     * The same 64 KiB copy, into the app's files directory. World-readable mode lets the
     * installer, which runs as another app, open the file by path. The finally block closes both
     * streams even when a read or write fails.
     */
    private static void copyApkToInternal(Context context, InputStream in) throws IOException {
        byte[] data = new byte[65536];
        int read;
        FileOutputStream fos = context.openFileOutput("DX-Launcher.apk", Context.MODE_WORLD_READABLE);
        BufferedOutputStream bos = new BufferedOutputStream(fos, 65536);
        try {
            while ((read = in.read(data, 0, data.length)) != -1) {
                bos.write(data, 0, read);
            }
            bos.flush();
        } finally {
            in.close();
            bos.close();
        }
    }

    /**
     * Broadcasts the apply request without a target package, carrying this package name and the
     * theme's name, status type, data type and category. It then shows a progress dialog that
     * cannot be cancelled and finishes; onDestroy dismisses that dialog.
     */
    void sendApplyBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.daldato.dxhome.APPLY_THEME");

        Bundle extras = new Bundle();
        extras.putCharSequence("packageName", getPackageName());
        extras.putCharSequence("themeName", theme.getThemeName());
        extras.putInt("status_type", theme.statusType);
        extras.putInt("data_type", theme.dataType);
        extras.putInt("category", theme.category);
        intent.putExtras(extras);

        sendBroadcast(intent);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.applying_theme_title);
        progressDialog.setMessage(getResources().getString(R.string.applying_theme_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new SearchKeyListener(this));
        progressDialog.show();
        finish();
    }

    /**
     * Repeats applyTheme's cleanup. The unregister call is wrapped because, when onCreate hands
     * off to a launcher details page, the receiver was never registered and unregisterReceiver
     * throws.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeDialog(INVALID_THEME_DIALOG);
        removeDialog(DXHOME_CHECK_DIALOG);
        removeDialog(OLD_DXHOME_DIALOG);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        StatsReporter.activityDestroyed();

        try {
            unregisterReceiver(packageReceiver);
        } catch (Exception e) {
            // Ignore;
        }
    }

    @Override
    public void onPageSelected(SlideView sliderView, int position){
    }

    /**
     * Ignores every state except 4 and any out-of-range position. Otherwise it updates the counter
     * and shows the current page and both neighbours. Example: position 3 sets currentPage to 4
     * and shows pages 3, 4 and 2 by zero-based index, and showPage drops any index past either
     * end.
     */
    @Override
    public void onPageScrolled(SlideView sliderView, int state, int position){
        if(state != 4){
            return;
        }
        if(position < 0 || position >= sliderView.getChildCount()){
            return;
        }
        currentPage = position + 1;
        layout.currentPageText.setText(String.valueOf(currentPage));
        showPage(currentPage - 1);
        showPage(currentPage);
        showPage(currentPage - 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The menu key is always consumed, and it toggles the bars only on the first key down
        // before the matching key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (!menuKeyDown) {
                    menuKeyDown = true;
                    toggleSlider();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (menuKeyDown) {
                    menuKeyDown = false;
                }
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Starts the launcher through LockscreenUtils before the default back handling finishes
        // this screen.
        LockscreenUtils.startDxHome(getApplicationContext());
        super.onBackPressed();
    }

    /**
     * Returns the package of each activity that resolves the bare action, repeating a package that
     * has several such activities. It returns null rather than an empty list when none resolve,
     * which is what onCreate checks for.
     */
    public static ArrayList<String> queryPackagesForAction(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(action);
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
        ArrayList<String> pkglist = new ArrayList<String>(infos.size());
        if (infos.size() > 0) {
            for (ResolveInfo info : infos) {
                pkglist.add(info.activityInfo.packageName);
            }
        } else {
            pkglist = null;
        }
        return pkglist;
    }
}
