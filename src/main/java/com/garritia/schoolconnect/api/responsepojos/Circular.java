/*
 * A circular as parsed by Gson, with subject, description, sender and dates as strings and its
 * files as AttachmentOther entries.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Circular {
    public int CircularUniqeId;
    @Expose
    @SerializedName("expiryDate")
    public String expiryDate;
    @Expose
    @SerializedName("sentDate")
    public String sentDate;
    @Expose
    @SerializedName("senderName")
    public String senderName;
    @Expose
    @SerializedName("sentByID")
    public String sentByID;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("circularTransId")
    public String circularTransId;
    @Expose
    @SerializedName("subject")
    public String subject;
    @Expose
    @SerializedName("startDate")
    public String startDate;
    /**
     * Uses AttachmentOther rather than Attachment, so paths arrive under filePath; the list is
     * null when the key is absent.
     */
    @Expose
    @SerializedName("attachments")
    public List<AttachmentOther> attachments;

}
