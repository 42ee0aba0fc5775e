/*
 * Describes one fee row inside a FeesMainObject group, read from JSON with every amount kept as a
 * string.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeesGroupObject implements Serializable {

    /**
     * The only field declared as a number, so it reads 0 rather than null when the key is absent.
     */
    @Expose
    @SerializedName("ctr")
    public long ctr;

    @Expose
    @SerializedName("dueDate")
    public String dueDate;


    @Expose
    @SerializedName("feesHeadValueId")
    public String feesHeadValueId;

    @Expose
    @SerializedName("refundFlag")
    public String refundFlag;

    @Expose
    @SerializedName("dueHead")
    public String dueHead;

    /**
     * The amounts stay as text, so any sum or comparison between feesAmount, paidAmount and
     * balFeesAmout needs parsing first, and that parsing must handle null or non-numeric values.
     */
    @Expose
    @SerializedName("feesAmount")
    public String feesAmount;

    @Expose
    @SerializedName("paidAmount")
    public String paidAmount;

    @Expose
    @SerializedName("balFeesAmout")
    public String balFeesAmout;

    @Expose
    @SerializedName("feesMinusDeductionAmount")
    public String feesMinusDeductionAmount;

    @Expose
    @SerializedName("headName")
    public String headName;

    @Expose
    @SerializedName("installmentName")
    public String installmentName;

}
