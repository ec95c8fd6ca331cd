/*
 * Keeps the background choice under KEY_BACKGROUND_TYPE, which the lock view reads through
 * getBackgroundType. onCreate wires the use entry, the background list and the wallpaper checkbox
 * to their listeners, then shows the download or the update dialog depending on the launcher's
 * state. A picture choice starts with onCustomBackgroundSelected and completes in
 * onActivityResult, which copies the image. When the pick fails, the list falls back to
 * lastBackgroundType.
 */
package com.daldato.lockscreen.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.daldato.app.theme.dx_theme.themeapp.R;
import com.daldato.lockscreen.details.DetailsActivity;
import com.daldato.lockscreen_sdk.BackgroundChoice;
import com.daldato.lockscreen_sdk.LockScreenUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The lock screen's settings: use it, its background ("0" the theme's own, "1" the wallpaper, "2" a picture
 * kept in the app's files), and the DX Home download when the launcher is missing or old.
 */
public class SettingsActivity extends PreferenceActivity {
    public static final String CUSTOM_BACKGROUND_FILE = "lockscreen_background";
    static final String KEY_BACKGROUND_TYPE = "lockscreen_background_type";
    /**
     * Dialog ids and the activity request code live in separate spaces, so UPDATE_DIALOG and
     * PICK_PICTURE can both be 1 without clashing.
     */
    private static final int DOWNLOAD_DIALOG = 0;
    private static final int UPDATE_DIALOG = 1;
    private static final int PICK_PICTURE = 1;

    /**
     * The type last in effect; onActivityResult writes it back into the list when a pick does not
     * complete.
     */
    String lastBackgroundType;
    private ListPreference backgroundPreference;

    public static String getBackgroundType(Context context) {
        // Returns "0" when no value has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_BACKGROUND_TYPE, "0");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lockscreen_settings);
        lastBackgroundType = getBackgroundType(this);

        findPreference("lockscreen_use").setOnPreferenceClickListener(new SettingsPreferenceClickListener(this));
        backgroundPreference = (ListPreference) findPreference(KEY_BACKGROUND_TYPE);
        backgroundPreference.setOnPreferenceChangeListener(new BackgroundChoice(new BackgroundSelectListener(this)));
        CheckBoxPreference wallpaperPreference = (CheckBoxPreference) findPreference("lockscreen_wallpaper");
        wallpaperPreference.setChecked("1".equals(lastBackgroundType));
        wallpaperPreference.setOnPreferenceChangeListener(new BackgroundPreferenceChangeListener(this));

        // The version check runs only when a launcher exists, so at most one of the two dialogs is
        // shown.
        if (!LockScreenUtils.isLauncherInstalled(this)) {
            showDialog(DOWNLOAD_DIALOG);
        } else if (!LockScreenUtils.isLauncherUpToDate(this)) {
            showDialog(UPDATE_DIALOG);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Any id other than DOWNLOAD_DIALOG builds the old-launcher dialog.
        if (id == DOWNLOAD_DIALOG) {
            // without a launcher the settings are of no use: leave after the download starts
            builder.setTitle(R.string.check_dxhome).setMessage(R.string.check_dxhome_info)
                .setPositiveButton(R.string.download, new DownloadFinishDialogListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        } else {
            builder.setTitle(R.string.old_dxhome).setMessage(R.string.old_dxhome_info)
                .setPositiveButton(R.string.download, new DownloadDialogListener(this))
                .setNegativeButton(R.string.cancel, new DismissDialogListener(this));
        }
        return builder.create();
    }

    String getDownloadUrl() {
        ArrayList<String> launchers = LockScreenUtils.getLauncherPackages(this);
        // The URL is built from the first package after sortPackages, or from null when no
        // launcher is found.
        LockScreenUtils.sortPackages(this, launchers);
        return DetailsActivity.getDxHomeDownloadUrl(launchers.size() > 0 ? launchers.get(0) : null);
    }

    void onBackgroundPreferenceChanged(boolean useWallpaper) {
        // A ticked box gives "1" and an unticked one "0"; the same value becomes
        // lastBackgroundType, so a later failed pick restores it.
        lastBackgroundType = useWallpaper ? "1" : "0";
        backgroundPreference.setValue(lastBackgroundType);
    }

    void onCustomBackgroundSelected() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_PICTURE) {
            return;
        }
        // Only an OK result carrying a URI is copied; anything else goes straight to the restore
        // at the end.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // a copy in the app's files, which the lock screen reads
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileOutputStream out = openFileOutput(CUSTOM_BACKGROUND_FILE, MODE_PRIVATE);
                // Copies in 8192-byte chunks until read returns -1, each time writing only the
                // bytes actually read.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                // The type becomes "2" only after the whole copy succeeds, and the return skips
                // the restore below.
                lastBackgroundType = "2";
                Toast.makeText(this, R.string.pref_select_background_success, Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
                // kept the previous background
            }
        }
        // Cancel, missing data or a failed copy resets the list: for example, with "1" in effect,
        // picking and then cancelling leaves "1".
        backgroundPreference.setValue(lastBackgroundType);
    }
}
