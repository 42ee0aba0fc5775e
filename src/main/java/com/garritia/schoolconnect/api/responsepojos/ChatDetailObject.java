/*
 * One message in a thread, listed in ChatDetailResultObject.detail, with teacher names and id,
 * message text, an active flag and a creation timestamp.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChatDetailObject {
    @Expose
    @SerializedName("TITLE")
    public String TITLE;
    @Expose
    @SerializedName("ORG_COMMUNICATION_MASTER_ID")
    public String ORG_COMMUNICATION_MASTER_ID;
    @Expose
    @SerializedName("ORG_COMMUNICATION_DETAIL_ID")
    public String ORG_COMMUNICATION_DETAIL_ID;
    /**
     * Boxed Long, so it is null rather than 0 when the key is missing.
     */
    @Expose
    @SerializedName("SrNo")
    public Long SrNo;
    @Expose
    @SerializedName("TECH_FIRST_NAME")
    public String TECH_FIRST_NAME;
    @Expose
    @SerializedName("IS_ACTIVE")
    public String IS_ACTIVE;
    /**
     * The JSON key must match this string exactly; a different spelling from the server leaves the
     * field null.
     */
    @Expose
    @SerializedName("MESSSGE")
    public String MESSSGE;
    @Expose
    @SerializedName("TECH_LAST_NAME")
    public String TECH_LAST_NAME;
    @Expose
    @SerializedName("TEACHER_ID")
    public String TEACHER_ID;
    @Expose
    @SerializedName("CREATED_TIMESTAMP")
    public String CREATED_TIMESTAMP;
}
