// Stands in for the maker's update library (com.daldato.appupdate): the common type of its callbacks.
package com.daldato.appupdate;

public interface UpdateListener {
}
