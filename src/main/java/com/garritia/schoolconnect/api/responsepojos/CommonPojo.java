/*
 * Flattens alerts, circulars, class work and moments into one record, with DataType telling which
 * group of fields carries the data. Every field except DataType starts as "" or 0, so an unset
 * value reads as empty rather than null.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.garritia.schoolconnect.enums.DATA_TYPE;

/**
 * Common Pojo for storing details of different data types.
 * Most common fields are stored here
 *
 * @see DATA_TYPE
 */
public class CommonPojo {

    /**
     * Null until assigned, so a switch over it throws NullPointerException if it runs before the
     * type is set.
     */
    public DATA_TYPE DataType;      //It stores the type of the data. See DATA_TYPE Class for more details

    public int alertUniqeId = 0;
    public String alertTransId = "";
    public String alertMessage = "";
    public String sentDate = "";
    public String sentBy = "";
    public String attachmentCount = "";
    public String attachments = "";

    public int CircularUniqeId = 0;
    public String circularTransId = "";
    public String subject = "";
    public String description = "";
    public String senderName = "";

    /**
     * The types here differ from ClassWork, where ClassWorkUniqeId is an int and classWorkTransId
     * a String, so copying between the two needs a conversion.
     */
    public String ClassWorkUniqeId = "";
    public int classWorkTransId = 0;
    public String classWorkType = "";
    public String classWorkDate = "";

    public int MomentUniqeId = 0;
    public String albumId = "";
    public String albumTitle = "";
    public String albumDesc = "";
    public String imageName = "";
    public String imageLoc = "";
    public String photos = "";
    public String photosCount = "";

    public String isNew = "";
    public String hwSubmitAllowed = "";
    public String homeworkId = "";
    public String submitStatus = "";
    public String submitedFile = "";
    /**
     * The exam fields match ClassWork's string fields of the same names and copy across directly,
     * while submitedFile is a single String here but a list in ClassWork.
     */
    public String examStartDate = "";
    public String examStartTimeHour = "";
    public String examStartTimeMinute = "";
    public String examEndDate = "";
    public String examEndTimeHour = "";
    public String examEndTimeMinute = "";

    public String examMaxMarks = "";
    public String isDeleted = "";
    public String sentByID = "";
    public String isExpired = "";
    public String startDate = "";
    public String expiryDate = "";

}
