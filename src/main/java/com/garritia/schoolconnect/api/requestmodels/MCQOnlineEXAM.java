/*
 * Request body for an online test, combining student fields (className, divName, rollNo, pId,
 * studentName) with test fields.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class MCQOnlineEXAM {
    public String NoOfQuestions;
    public String className;
    public String instDbValue;
    public String rollNo;
    public String divName;
    public String pId;
    public String studentName;
    public String TeacherName;

    /**
     * Test fields, including onlineTestId below. NoOfQuestions and TestDuration are strings too,
     * so counts and durations need parsing before use.
     */
    public String TestDescription;
    public String TestDuration;
    public String TestSubject;
    public String TestStartTime;
    public String onlineTestId;
}
