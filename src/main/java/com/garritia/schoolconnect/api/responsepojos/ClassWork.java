/*
 * Holds one class-work or homework entry as Gson reads it from a JSON response, each field filled
 * from the JSON key named in its @SerializedName. Apart from the two lists and the last field,
 * every value arrives as a string, including dates, hours, minutes and marks, so callers parse
 * them before doing arithmetic or comparisons.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClassWork {
@Expose
@SerializedName("homeworkId")
    public String homeworkId;

    /**
     * List of AttachmentOther entries that stays null when the key is absent from the JSON, so
     * readers check it before iterating.
     */
    @Expose
    @SerializedName("attachments")
    public List<AttachmentOther> attachments;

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
    @SerializedName("submitStatus")
    public String submitStatus;

    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("examMaxMarks")
    public String examMaxMarks;
    @Expose
    @SerializedName("hwSubmitAllowed")
    public String hwSubmitAllowed;
    @Expose
    @SerializedName("submitedFile")
    public List<SubmittedAttachment> submitedFile;
    @Expose
    @SerializedName("startDate")
    public String startDate;

    @Expose
    @SerializedName("subject")
    public String subject;
    @Expose
    @SerializedName("expiryDate")
    public String expiryDate;
    /**
     * Exam start and end are each split into separate date, hour and minute strings, so a full
     * time means combining examStartDate with examStartTimeHour and examStartTimeMinute, and
     * likewise for the end fields.
     */
    @Expose
    @SerializedName("examEndTimeMinute")
    public String examEndTimeMinute;
    @Expose
    @SerializedName("examStartTimeHour")
    public String examStartTimeHour;
    @Expose
    @SerializedName("classWorkType")
    public String classWorkType;
    @Expose
    @SerializedName("examEndDate")
    public String examEndDate;
    @Expose
    @SerializedName("examStartTimeMinute")
    public String examStartTimeMinute;
    @Expose
    @SerializedName("examEndTimeHour")
    public String examEndTimeHour;
    @Expose
    @SerializedName("examStartDate")
    public String examStartDate;
    @Expose
    @SerializedName("classWorkDate")
    public String classWorkDate;
    @Expose
    @SerializedName("classWorkTransId")
    public String classWorkTransId;
    public int ClassWorkUniqeId;

}
