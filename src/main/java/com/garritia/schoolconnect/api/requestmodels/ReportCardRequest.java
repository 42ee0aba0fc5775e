/*
 * Request body that identifies a student by instDbValue, className, divName, rollNo and pId.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ReportCardRequest {
    public String instDbValue;
    public String className;
    public String divName;
    public String rollNo;
    public String pId;
}
