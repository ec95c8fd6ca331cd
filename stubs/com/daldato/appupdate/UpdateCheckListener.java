// Stands in for the maker's update library (com.daldato.appupdate): results of an update check.
package com.daldato.appupdate;

import java.util.Map;

public interface UpdateCheckListener extends UpdateListener {
    void onCheckNetworkError();

    void onUpdateAvailable(int newVersionCode, String newVersionName, String description, int priority, Map paramMap);

    void onNoUpdate();
}
