/*
 * Sends deviceKey, deviceType and appVersion, the same device fields LoginRequest carries, for a
 * given pId and instDbValue.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class UpdateDeviceKeyRequest {

    public String instDbValue;
    public String pId;
    public String deviceKey;
    public String deviceType;
    public String appVersion;
}
