/*
 * Describes one fee receipt: its id and number, the amount paid, the academic year, two dates and
 * a receipt URL, all kept as strings.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptObject {

    @SerializedName("feesDate")
    @Expose
    public String feesDate;
    @SerializedName("receiptId")
    @Expose
    public String receiptId;
    @SerializedName("receiptNo")
    @Expose
    public String receiptNo;
    /**
     * This is the amount as the server formats it; it is not parsed here.
     */
    @SerializedName("amountPaid")
    @Expose
    public String amountPaid;
    @SerializedName("academicYear")
    @Expose
    public String academicYear;
    @SerializedName("createdDate")
    @Expose
    public String createdDate;
    @SerializedName("receiptURL")
    @Expose
    public String receiptURL;

}
