/*
 * Single-method callback that hands its implementer a requested MyCustomAdapter.Download.
 */
package com.garritia.schoolconnect.helper;

import com.garritia.schoolconnect.MyCustomAdapter;

public interface DownloadRequestListener {
    void onDownloadRequested(MyCustomAdapter.Download download);
}
