/*
 * One exam within ReportCardResponse, with its class, division and date range, and the list of
 * report card files for it.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportCardObject {

    @SerializedName("examId")
    @Expose
    public String examId;
    @SerializedName("examName")
    @Expose
    public String examName;
    @SerializedName("divName")
    @Expose
    public String divName;
    /**
     * The key is spelled starDate, the same as in PerformanceCardsObject.
     */
    @SerializedName("starDate")
    @Expose
    public String starDate;
    @SerializedName("endDate")
    @Expose
    public String endDate;
    @SerializedName("className")
    @Expose
    public String className;
    /**
     * Null when the key is missing and empty when the server sends an empty array.
     */
    @SerializedName("reportCard")
    @Expose
    public ArrayList<ReportCardInnerObject> reportCard;

}
