/*
 * One fee payment transaction, held in lists by both IntitateFeesTransactionMainRequest and
 * ConfirmFeesTransactionMainRequest. It identifies the student, class and year, and nests
 * FeesDetailsObjectRequest groups, which in turn nest GroupDetailObjectRequest rows.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.ArrayList;

public class FeesTransactionObjectRequest {
    public String pId;
    public String feesDbName;
    public String admissionType;
    public String className;
    public String divisionName;
    public String academicYear;
    public String feesDate;
    public ArrayList<FeesDetailsObjectRequest> feesDetails;
    public String configProp;
    public String localhostProp;
}
