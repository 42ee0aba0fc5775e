/*
 * Single-method callback that passes one string of data to its implementer.
 */
package com.garritia.schoolconnect.helper;

public interface FragmentSendData {
    void sendData(String data);
}
