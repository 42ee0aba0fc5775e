/*
 * Request body holding pId and feesDbName, the same two keys FeesTransactionObjectRequest carries.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GetAcademicYearRequest {
    public String pId;
    public String feesDbName;
}
