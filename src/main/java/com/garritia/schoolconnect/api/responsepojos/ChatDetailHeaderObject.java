/*
 * Header of one chat thread, returned as ChatDetailResultObject.header. Its fields and JSON keys
 * are the same as ChatListObject's, so a list row and a thread header share one shape. The classes
 * are separate, though, so a key changed in one is not changed in the other.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatDetailHeaderObject {

    @Expose
    @SerializedName("MESSAGE_DETAIL")
    public String MESSAGE_DETAIL;
    @Expose
    @SerializedName("CLASS")
    public String CLASS;
    @Expose
    @SerializedName("PARENT_ID")
    public String PARENT_ID;
    /**
     * SrNo is a boxed Long while every other field is a String. It is null when the key is absent
     * and is read through Gson's Long handling rather than as text.
     */
    @Expose
    @SerializedName("SrNo")
    public Long SrNo;
    @Expose
    @SerializedName("ROLE_CODE")
    public String ROLE_CODE;
    @Expose
    @SerializedName("MESSAGE_SUB")
    public String MESSAGE_SUB;
    @Expose
    @SerializedName("STUD_LAST_NAME")
    public String STUD_LAST_NAME;
    /**
     * Ids, flags and timestamps such as IS_ACTIVE and CREATED_TIMESTAMP stay strings. Gson's
     * String handling also accepts JSON numbers and booleans as text, so nothing is parsed here.
     */
    @Expose
    @SerializedName("ORG_COMMUNICATION_MASTER_ID")
    public String ORG_COMMUNICATION_MASTER_ID;
    @Expose
    @SerializedName("ORG_TEACHER_CLASS_DETAILS_ID")
    public String ORG_TEACHER_CLASS_DETAILS_ID;
    @Expose
    @SerializedName("UPDATED_TIMESTAMP")
    public String UPDATED_TIMESTAMP;
    @Expose
    @SerializedName("DIVISION_ID")
    public String DIVISION_ID;
    @Expose
    @SerializedName("CREATED_TIMESTAMP")
    public String CREATED_TIMESTAMP;
    @Expose
    @SerializedName("ORG_TEACHER_ROLE_ID")
    public String ORG_TEACHER_ROLE_ID;
    @Expose
    @SerializedName("IS_ACTIVE")
    public String IS_ACTIVE;
    @Expose
    @SerializedName("STUD_FIRST_NAME")
    public String STUD_FIRST_NAME;
    @Expose
    @SerializedName("ROLE_NAME")
    public String ROLE_NAME;
    @Expose
    @SerializedName("SECTION_NAME")
    public String SECTION_NAME;
    @Expose
    @SerializedName("STARTED_BY_PARENT")
    public String STARTED_BY_PARENT;
    @Expose
    @SerializedName("CLASS_ID")
    public String CLASS_ID;
    @Expose
    @SerializedName("SUB_ID")
    public String SUB_ID;
    @Expose
    @SerializedName("DIVISION")
    public String DIVISION;
}
