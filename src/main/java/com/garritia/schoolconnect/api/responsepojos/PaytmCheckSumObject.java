/*
 * Carries a set of payment request parameters returned by the server, each one as a string:
 * amount, order, customer, merchant and callback values. Every field is a String, so an instance
 * can go through Java serialization as it is.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaytmCheckSumObject implements Serializable {

    @SerializedName("callback_url")
    @Expose
    public String callback_url;

    @SerializedName("channel_id")
    @Expose
    public String channel_id;

    /**
     * The amount is text, so it must be parsed before any arithmetic, and it is null when the key
     * is absent.
     */
    @SerializedName("txn_amount")
    @Expose
    public String txn_amount;

    @SerializedName("industry_type_id")
    @Expose
    public String industry_type_id;

    @SerializedName("cust_id")
    @Expose
    public String cust_id;

    @SerializedName("mobile_no")
    @Expose
    public String mobile_no;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("website")
    @Expose
    public String website;

    @SerializedName("merchantKey")
    @Expose
    public String merchantKey;

    @SerializedName("order_id")
    @Expose
    public String order_id;

    @SerializedName("mid")
    @Expose
    public String mid;

}
