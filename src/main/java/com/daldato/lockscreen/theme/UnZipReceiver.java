/*
 * Broadcast receiver that handles the unzip action sent by unzipAndInstall. It extracts the
 * bundled theme.zip asset into a theme folder on external storage unless a folder named after this
 * package already exists there. After extraction it sets a hasUnziped flag in preferences and
 * broadcasts a finish action carrying this package name. Errors are printed and swallowed at every
 * level, so the sender gets no result back.
 */
package com.daldato.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipReceiver extends BroadcastReceiver {
    public static String logTag = "Theme.UnZipReceiver";
    public static String themeDirName = "DX-Theme/theme";
    /**
     * Built once, at class load, from the external storage root.
     */
    public static String themeDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + themeDirName;
    /**
     * Set by the first onReceive call on this instance and used later for preferences and the
     * finish broadcast.
     */
    private Context appContext = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (appContext == null ) {
            appContext = context;
        }
        if ( "com.daldato.theme.action.UNZIP_ASSETS".equals(action) ) {
            appContext.getSharedPreferences("unzip_data_pre", Context.MODE_WORLD_READABLE);
            try {

                // This package's folder under themeDirPath marks the assets as extracted. When it
                // exists, nothing is unzipped, the flag is not written and no finish broadcast is
                // sent.
                File themeFile = new File(themeDirPath + "/" + context.getPackageName());

                if ( !themeFile.exists() ) {
                    try {
                        unzipStream(context.getResources().getAssets().open("theme.zip"), themeDirPath + "/");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
            }

        }
    }

    private void unzipStream(InputStream in, String dir) {
        try {
            // Each entry name is resolved against themeDirPath.
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry ze = null;
            while ( (ze = zin.getNextEntry()) != null ) {
                // A failure in one entry is printed and the loop moves to the next entry, so a
                // partial extraction can still end with the flag set and the finish broadcast
                // sent.
                try {
                    byte[] data = new byte[65536];
                    String name = ze.getName();
                    int read;
                    File file = new File(themeDirPath, name);
                    if ( ze.isDirectory() ) {
                        file.mkdirs();
                    } else {
                        // File entries get their parent folders created here, because an archive
                        // may list a file before any entry for its folder.
                        File parent = new File(file.getParent());
                        if ( !parent.exists() ) {
                            parent.mkdirs();
                        }

                        FileOutputStream fos = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fos,65536);
                        try {
                            // zin.read returns -1 at the end of the current entry rather than the
                            // whole archive, so this loop copies exactly one entry.
                            while ( (read = zin.read(data,0,data.length)) !=-1) {
                                bos.write(data, 0, read);
                            }

                            bos.flush();
                        } finally {
                            bos.close();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zin.close();

            // Reached only when the whole archive was read without an exception escaping the
            // per-entry handler.
            SharedPreferences unzipPrefs = appContext.getSharedPreferences("unzip_data_pre", Context.MODE_WORLD_READABLE);
            SharedPreferences.Editor editor = unzipPrefs.edit();
            editor.putBoolean("hasUnziped", true);
            editor.commit();

            // notify that unzipping has finished
            Intent intent = new Intent();
            intent.putExtra("com.daldato.app.theme.dx_theme.PKG_EXTRA",
                    appContext.getPackageName());
            intent.setAction("com.daldato.theme.action.FINISH_UNZIP_ASSETS");
            appContext.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
