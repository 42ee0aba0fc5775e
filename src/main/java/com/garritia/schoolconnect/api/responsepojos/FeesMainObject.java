/*
 * Holds one fee group from the fee reply: bank and gateway details, totals as strings, the group's
 * FeesGroupObject rows and any PaytmCheckSumObject entries. getKey joins two of these fields into
 * a single string identifier for the group.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeesMainObject implements Serializable {
    @Expose
    @SerializedName("bankAccName")
    public String bankAccName;

    @Expose
    @SerializedName("bankAccNo")
    public String bankAccNo;

    @Expose
    @SerializedName("bankId")
    public String bankId;

    @Expose
    @SerializedName("bankName")
    public String bankName;

    @Expose
    @SerializedName("totalBalaceAmount")
    public String totalBalaceAmount;

    @Expose
    @SerializedName("getway")
    public String getway;

    @Expose
    @SerializedName("totalDiscount")
    public String totalDiscount;

    @Expose
    @SerializedName("groupName")
    public String groupName;

    @Expose
    @SerializedName("currDueBal")
    public String currDueBal;

    @Expose
    @SerializedName("groupConfigId")
    public String groupConfigId;

    @Expose
    @SerializedName("paytmChecksum")
    public ArrayList<PaytmCheckSumObject> paytmChecksum;

    @Expose
    @SerializedName("groupDetails")
    public ArrayList<FeesGroupObject> groupDetails;

    /**
     * Concatenates groupName and currDueBal with no separator, so groupName "Term 1" and
     * currDueBal "500" give "Term 1500". A null field is rendered as the text "null" instead of
     * throwing.
     */
    public String getKey() {
        return groupName + "" + currDueBal;
    }
}
