/*
 * Attendance reply for a month and year, with ResponseCode, ResponseMsg, lastEntryDate and a list
 * of AttendanceObject days.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AttendanceResponse implements Serializable {
    @Expose
    @SerializedName("ResponseCode")
    public String ResponseCode;
    @Expose
    @SerializedName("month")
    public String month;
    @Expose
    @SerializedName("lastEntryDate")
    public String lastEntryDate;
    @Expose
    @SerializedName("ResponseMsg")
    public String ResponseMsg;
    @Expose
    @SerializedName("year")
    public String year;
    @Expose
    @SerializedName("attendance")
    public ArrayList<AttendanceObject> attendance;
}
