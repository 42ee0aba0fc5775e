/*
 * Envelope for report cards: a status code and message as strings, plus the performanceCards list
 * of ReportCardObject entries.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportCardResponse implements Serializable {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    /**
     * The JSON key is performanceCards, but the entries are ReportCardObject, not
     * PerformanceCardsObject.
     */
    @SerializedName("performanceCards")
    @Expose
    public ArrayList<ReportCardObject> performanceCards;

}
