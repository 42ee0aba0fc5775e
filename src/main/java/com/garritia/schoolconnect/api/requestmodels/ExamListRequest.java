/*
 * Request body that locates a student by className, divName and rollNo, with instDbValue,
 * todayDate and pId, all strings.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ExamListRequest {


    public String instDbValue;
    public String className;
    public String divName;
    public String rollNo;
    public String todayDate;
    public String pId;

}
