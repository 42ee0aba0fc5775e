/*
 * Single-method callback that hands its implementer one int, named as an upload percentage.
 */
package com.garritia.schoolconnect.helper;

public interface GetUploadStatus {
    public void getUploadPercent(int percentage);
}
