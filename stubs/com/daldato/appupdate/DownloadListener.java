// Stands in for the maker's update library (com.daldato.appupdate): a screen that follows the download.
package com.daldato.appupdate;

import android.content.Context;

public interface DownloadListener {
    void onDownloadStarted(Context context, String fileName, long bytesReceived, long totalBytes);

    void onDownloadProgress(Context context, long bytesReceived, long totalBytes);

    void onDownloadCompleted(Context context, String filename, boolean success, int retryAfter, String newUri, int reason);
}
