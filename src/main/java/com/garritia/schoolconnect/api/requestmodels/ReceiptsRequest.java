/*
 * Request body with ssoName, ssoPass, feesDbName, pId and academicYear, all as strings.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ReceiptsRequest {


    public String ssoName;
    public String ssoPass;
    public String feesDbName;
    public String pId;
    public String academicYear;
}
