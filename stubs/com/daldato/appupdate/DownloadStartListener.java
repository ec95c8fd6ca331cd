// Stands in for the maker's update library (com.daldato.appupdate): whether a download could start.
package com.daldato.appupdate;

public interface DownloadStartListener extends UpdateListener {
    void onStartDownload();

    void onNoUpdateAvailable();
}
