/*
 * Turns the update library's download callbacks into broadcasts for DXUpdateLauncher. Start,
 * progress and completion each go out under their own lockscreen action, limited to this package
 * with setPackage and stamped with the package name in PACKAGE_NAME. DXUpdateLauncher.onReceive
 * drops any broadcast whose PACKAGE_NAME differs from its own package, so the extra is needed for
 * the event to be handled at all. The extra keys written here must match the ones that receiver
 * reads.
 */
package com.daldato.lockscreen.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldato.appupdate.DownloadProgressListener;
import com.daldato.lockscreen_sdk.SdkUtils;

public class DXDownloadProgressListenerImpl implements DownloadProgressListener {
    /**
     * Copied from SdkUtils.DEBUG when the class is initialized; it gates only the verbose logs.
     */
    private final static boolean DEBUG = SdkUtils.DEBUG;

    @Override
    public void onDownloadStart(Context context, String filename, long bytesSoFar, long totalBytes) {
        if (DEBUG) {
            Log.v("com.daldato.lockscreen.update.DownloadProgressListenerImpl", "onDownloadStart, bytesSoFar:" + bytesSoFar + ", totalBytes:" + totalBytes);
        }

        Intent intent = new Intent("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_START");
        intent.putExtra("DOWNLOAD_FILENAME", filename);
        intent.putExtra("DOWNLOAD_BYTES_SOFAR", bytesSoFar);
        intent.putExtra("DOWNLOAD_TOTAL_BYTES", totalBytes);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onDownloadComplete(Context context, String filename, boolean success, int retryAfter, String newUri, int result) {
        if (DEBUG) {
            Log.v("com.daldato.lockscreen.update.DownloadProgressListenerImpl", "onDownloadComplete, filename:" + filename + ",success:" + success + ", retryAfter:" + retryAfter
                    + ", newUri:" + newUri + ", result:" + result);
        }

        // Only success, the result code and the file name are forwarded. retryAfter and newUri
        // reach the log alone, so the receiver cannot act on them.
        Intent intent = new Intent("com.daldato.lockscreen.update.ACTION_DOWNLOAD_COMPLETE");
        intent.putExtra("SUCCESS", success);
        intent.putExtra("DOWNLOAD_RESULT", result);
        intent.putExtra("DOWNLOAD_FILENAME", filename);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onUpdateProgress(Context context, long bytesSoFar, long totalBytes) {
        if (DEBUG) {
            Log.v("com.daldato.lockscreen.update.DownloadProgressListenerImpl", "onUpdateProgress, bytesSoFar:" + bytesSoFar + ", totalBytes:" + totalBytes);
        }

        Intent intent = new Intent("com.daldato.lockscreen.update.ACTION_UPDATE_DOWNLOAD_PROGRESS");
        intent.putExtra("DOWNLOAD_BYTES_SOFAR", bytesSoFar);
        intent.putExtra("DOWNLOAD_TOTAL_BYTES", totalBytes);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
