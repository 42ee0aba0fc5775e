/*
 * Describes one exam entry with its id, name, type, class, division, key and date range, all as
 * strings.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PerformanceCardsObject {

    @SerializedName("examId")
    @Expose
    public String examId;
    @SerializedName("apiKey")
    @Expose
    public String apiKey;
    /**
     * The JSON key is spelled starDate and must stay that way to match; endDate is the closing
     * bound of the range.
     */
    @SerializedName("starDate")
    @Expose
    public String starDate;
    @SerializedName("examName")
    @Expose
    public String examName;
    @SerializedName("divName")
    @Expose
    public String divName;
    @SerializedName("endDate")
    @Expose
    public String endDate;
    @SerializedName("className")
    @Expose
    public String className;
    @SerializedName("examType")
    @Expose
    public String examType;

}
