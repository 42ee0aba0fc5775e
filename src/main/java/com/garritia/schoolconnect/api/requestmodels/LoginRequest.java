/*
 * Login request body carrying credentials plus deviceKey, deviceType, appVersion, firstCall,
 * lastFetchDate and albumId, all as strings.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class LoginRequest {

    public String userName;
    public String password;
    public String deviceType;
    public String deviceKey;
    public String firstCall;
    public String appVersion;
    public String lastFetchDate;
    public String albumId;
}
