/*
 * Checksum reply parsed by Gson: CHECKSUMHASH plus order fields under upper-case keys. These match
 * EncryptionKeyRequest's lower-case fields one for one, except that there is no merchantKey.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckSum implements Serializable {

    @Expose
    @SerializedName("CALLBACK_URL")
    public String CALLBACK_URL;
    /**
     * The only field here with no counterpart in EncryptionKeyRequest.
     */
    @Expose
    @SerializedName("CHECKSUMHASH")
    public String CHECKSUMHASH;
    @Expose
    @SerializedName("MOBILE_NO")
    public String MOBILE_NO;
    @Expose
    @SerializedName("MID")
    public String MID;
    @Expose
    @SerializedName("CHANNEL_ID")
    public String CHANNEL_ID;
    @Expose
    @SerializedName("INDUSTRY_TYPE_ID")
    public String INDUSTRY_TYPE_ID;
    /**
     * The amount is kept as a string, so its text passes through without number formatting.
     */
    @Expose
    @SerializedName("TXN_AMOUNT")
    public String TXN_AMOUNT;
    @Expose
    @SerializedName("WEBSITE")
    public String WEBSITE;
    @Expose
    @SerializedName("ORDER_ID")
    public String ORDER_ID;
    @Expose
    @SerializedName("EMAIL")
    public String EMAIL;
    @Expose
    @SerializedName("CUST_ID")
    public String CUST_ID;
}
