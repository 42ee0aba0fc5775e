/*
 * Request body naming a month and year, plus pId and instDbValue, all as strings.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class AttendanceRequest {


    public String month;
    public String year;
    public String pId;
    public String instDbValue;
}
