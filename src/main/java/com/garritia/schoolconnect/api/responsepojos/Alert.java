/*
 * An alert as parsed by Gson, with dates, sender and message as strings and a list of Attachment
 * files.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Alert {
    public int alertUniqeId;
    @Expose
    @SerializedName("expiryDate")
    public String expiryDate;
    @Expose
    @SerializedName("sentDate")
    public String sentDate;
    @Expose
    @SerializedName("alertTransId")
    public String alertTransId;
    @Expose
    @SerializedName("startDate")
    public String startDate;
    @Expose
    @SerializedName("sentByID")
    public String sentByID;
    @Expose
    @SerializedName("sentBy")
    public String sentBy;
    @Expose
    @SerializedName("alertMessage")
    public String alertMessage;
    @Expose
    @SerializedName("attachments")
    public List<Attachment> attachments;

}
