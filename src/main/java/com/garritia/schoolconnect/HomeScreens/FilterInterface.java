/*
 * Callback that receives the new filter string whenever the filter changes.
 */
package com.garritia.schoolconnect.HomeScreens;

public interface FilterInterface {
    void FilterChanged(String filter);
}
