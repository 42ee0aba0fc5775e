/*
 * Request body carrying parentId, sessionYear and dbName as plain strings, each null until set.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ActiveSessionRequest {

    public String parentId;
    public String sessionYear;
    public String dbName;


}
