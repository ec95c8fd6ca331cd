// Stands in for the maker's update library (com.daldato.appupdate): the app's hook that is told of the download's
// start, progress and end.
package com.daldato.appupdate;

import android.content.Context;

public interface DownloadProgressListener {
    void onDownloadStart(Context context, String filename, long bytesSoFar, long totalBytes);

    void onUpdateProgress(Context context, long bytesSoFar, long totalBytes);

    void onDownloadComplete(Context context, String filename, boolean success, int retryAfter, String newUri, int result);
}
