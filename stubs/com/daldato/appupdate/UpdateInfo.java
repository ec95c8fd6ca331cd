// Stands in for the maker's update library (com.daldato.appupdate): the newest version that the update service
// announces, and where its APK is.
package com.daldato.appupdate;

public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public int priority;
    public String description;
    public String url;
}
