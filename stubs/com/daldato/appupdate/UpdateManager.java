// Stands in for the maker's update library (com.daldato.appupdate.UpdateManager): asks the update service for the
// newest version, downloads its APK with progress and opens the installer on it. Statistics only log.
package com.daldato.appupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static final String CHECK_URL = "http://update.example/appupdate/check";

    /** Result codes of a download's end. */
    private static final int RESULT_OK = 0;
    private static final int RESULT_CANCELLED = 1;
    private static final int RESULT_HTTP_ERROR = 3;
    private static final int RESULT_STORAGE_UNAVAILABLE = 4;
    private static final int RESULT_WRITE_ERROR = 5;
    private static final int RESULT_NO_SPACE = 6;
    private static final int RESULT_NETWORK_ERROR = 7;
    private static final int RESULT_INCOMPLETE = 9;

    private static UpdateManager instance;

    private final Context context;
    /** Callbacks and broadcasts are delivered on the main thread. */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile UpdateInfo updateInfo;
    private final List<DownloadListener> downloadListeners = new ArrayList<DownloadListener>();
    private DownloadProgressListener progressListener;
    private volatile boolean cancelled;

    private UpdateManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized UpdateManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new UpdateManager(app);
        }
        return instance;
    }

    /** Asks the update service in the background; a newer version is kept and announced by NEW_UPDATE. */
    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                check();
            }
        }, "appupdate-check").start();
    }

    private void check() {
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            HttpURLConnection conn = open(CHECK_URL + "?pkg=" + Uri.encode(context.getPackageName()) + "&vc=" + versionCode);
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    text.write(buf, 0, n);
                }
            } finally {
                conn.disconnect();
            }
            JSONObject json = new JSONObject(text.toString("UTF-8"));
            final UpdateInfo info = new UpdateInfo();
            info.versionCode = json.getInt("versionCode");
            info.versionName = json.optString("versionName");
            info.priority = json.optInt("priority");
            info.description = json.optString("description");
            info.url = json.optString("url");
            if (info.versionCode <= versionCode) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateInfo = info;
                    Intent intent = new Intent("com.daldato.appupdate.intent.NEW_UPDATE");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("new_vc", info.versionCode);
                    intent.putExtra("update-pri", info.priority);
                    intent.putExtra("update-dspt", info.description);
                    intent.putExtra("new-vn", info.versionName);
                    context.sendBroadcast(intent);
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "update check failed: " + e);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        return conn;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    private File getApkFile(UpdateInfo info) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, context.getPackageName() + "-" + info.versionCode + ".apk");
    }

    /** True until the announced version's APK is whole on storage. */
    public boolean needsDownload() {
        UpdateInfo info = updateInfo;
        return info == null || !getApkFile(info).isFile();
    }

    public void setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    public void registerDownloadListener(DownloadListener listener) {
        downloadListeners.add(listener);
    }

    public void unregisterDownloadListener(DownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void downloadUpdate(UpdateListener listener) {
        final UpdateInfo info = updateInfo;
        DownloadStartListener startListener = listener instanceof DownloadStartListener ? (DownloadStartListener) listener : null;
        if (info == null) {
            if (startListener != null) {
                startListener.onNoUpdateAvailable();
            }
            return;
        }
        if (startListener != null) {
            startListener.onStartDownload();
        }
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = getApkFile(info);
                File part = new File(file.getPath() + ".part");
                int result = download(info.url, part, file.getPath());
                if (result == RESULT_OK && !part.renameTo(file)) {
                    result = RESULT_WRITE_ERROR;
                }
                if (result != RESULT_OK) {
                    part.delete();
                }
                report(2, file.getPath(), 0, 0, result);
            }
        }, "appupdate-download").start();
    }

    /** Streams url into part; returns a result code. */
    private int download(String url, File part, String filename) {
        HttpURLConnection conn = null;
        try {
            conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_HTTP_ERROR;
            }
            long total = conn.getContentLengthLong();
            File dir = part.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return RESULT_STORAGE_UNAVAILABLE;
            }
            if (total > 0 && dir.getUsableSpace() < total) {
                return RESULT_NO_SPACE;
            }
            OutputStream out;
            try {
                out = new FileOutputStream(part);
            } catch (IOException e) {
                return RESULT_STORAGE_UNAVAILABLE;
            }
            try (InputStream in = conn.getInputStream()) {
                report(0, filename, 0, total, 0);
                long soFar = 0;
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) >= 0; ) {
                    if (cancelled) {
                        return RESULT_CANCELLED;
                    }
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        return RESULT_WRITE_ERROR;
                    }
                    soFar += n;
                    report(1, filename, soFar, total, 0);
                }
                return total > 0 && soFar != total ? RESULT_INCOMPLETE : RESULT_OK;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + e);
            return cancelled ? RESULT_CANCELLED : RESULT_NETWORK_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Tells the progress listener and the download listeners, on the main thread: stage 0 start, 1 progress, 2 end. */
    private void report(final int stage, final String filename, final long soFar, final long total, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success = result == RESULT_OK;
                String uri = success ? Uri.fromFile(new File(filename)).toString() : null;
                if (progressListener != null) {
                    if (stage == 0) {
                        progressListener.onDownloadStart(context, filename, soFar, total);
                    } else if (stage == 1) {
                        progressListener.onUpdateProgress(context, soFar, total);
                    } else {
                        progressListener.onDownloadComplete(context, filename, success, 0, uri, result);
                    }
                }
                for (DownloadListener listener : new ArrayList<DownloadListener>(downloadListeners)) {
                    if (stage == 0) {
                        listener.onDownloadStarted(context, filename, soFar, total);
                    } else if (stage == 1) {
                        listener.onDownloadProgress(context, soFar, total);
                    } else {
                        listener.onDownloadCompleted(context, filename, success, 0, uri, result);
                    }
                }
            }
        });
    }

    public void cancelDownload() {
        cancelled = true;
    }

    /** Opens the package installer on the downloaded APK. */
    public void installUpdate(InstallListener listener) {
        UpdateInfo info = updateInfo;
        if (info == null || !getApkFile(info).isFile()) {
            if (listener != null) {
                listener.onApkNotFound();
            }
            return;
        }
        if (listener != null) {
            listener.onStartInstall();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(getApkFile(info)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** App stores that may show this package. */
    public List<MarketApp> getMarketApps() {
        List<MarketApp> apps = new ArrayList<MarketApp>();
        apps.add(new MarketApp(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))));
        return apps;
    }

    public void reportEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
