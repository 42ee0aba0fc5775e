/*
 * Request body for fee details. className, admissionType, academicYear, pId, configProp,
 * localhostProp and feesDbName mirror same-named fields of FeesTransactionObjectRequest, and it
 * adds feesEntryType, section and instDbValue.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GetFeesDetailRequest {
    public String className;
    public String feesEntryType;
    public String admissionType;
    public String section;
    public String pId;
    public String academicYear;
    public String instDbValue;
    public String configProp;
    public String localhostProp;
    public String feesDbName;
}
