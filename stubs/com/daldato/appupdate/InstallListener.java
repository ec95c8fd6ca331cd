// Stands in for the maker's update library (com.daldato.appupdate): whether the installer could be opened.
package com.daldato.appupdate;

public interface InstallListener extends UpdateListener {
    void onApkNotFound();

    void onInvalidApk();

    void onVersionTooOld();

    void onStartInstall();
}
