/*
 * Envelope for a receipt listing: a status code and message as strings, plus receiptList, which is
 * null when the key is absent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ReceiptMainResponse implements Serializable {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    /**
     * Each entry describes one receipt, in the order of the JSON array.
     */
    @SerializedName("receiptList")
    @Expose
    public ArrayList<ReceiptObject> receiptList;

}
