/*
 * Repeats ReportCardRequest's five fields and adds todayDate, examType, examId, ssoName and
 * ssoPass. The two classes are not linked by inheritance, so the shared fields are declared twice.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ReportCardLinkRequest {

    public String instDbValue;
    public String className;
    public String divName;
    public String rollNo;
    public String todayDate;
    public String examType;
    public String pId;
    public String examId;
    public String ssoName;
    public String ssoPass;
}
