/*
 * One day of attendance in AttendanceResponse.attendance, with date, day and status as strings;
 * absent keys leave fields null.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttendanceObject {

    @Expose
    @SerializedName("date")
    public String date;
    @Expose
    @SerializedName("day")
    public String day;
    @Expose
    @SerializedName("status")
    public String status;
}
