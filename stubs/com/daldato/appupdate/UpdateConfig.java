// Stands in for the maker's update library (com.daldato.appupdate): its debug switch.
package com.daldato.appupdate;

public class UpdateConfig {
    public static boolean DEBUG = false;
}
