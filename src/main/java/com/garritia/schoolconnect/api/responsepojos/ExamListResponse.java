/*
 * Wraps a JSON reply carrying ResponseCode, ResponseMsg and a list of PerformanceCardsObject
 * entries. When the key is missing, performanceCards stays null rather than empty, so iterating
 * over it needs a null check first.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamListResponse implements Serializable {

    @Expose
    @SerializedName("ResponseCode")
    public String ResponseCode;

    @Expose
    @SerializedName("ResponseMsg")
    public String ResponseMsg;

    @Expose
    @SerializedName("performanceCards")
    public ArrayList<PerformanceCardsObject> performanceCards;
}
