/*
 * Holds one string per feature key, each read from the JSON key of the same upper-case name. The
 * values are strings, not booleans, so any on/off check compares text. A key absent from the JSON
 * leaves its field null, so comparisons should call equals on the expected constant rather than on
 * the field.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Features {
    @Expose
    @SerializedName("CONTACT_US")
    public String CONTACT_US;

    @Expose
    @SerializedName("TRANSPORT")
    public String TRANSPORT;

    @Expose
    @SerializedName("ATTENDANCE")
    public String ATTENDANCE;

    @Expose
    @SerializedName("ADD_CHILD")
    public String ADD_CHILD;

    @Expose
    @SerializedName("PAY_FEES")
    public String PAY_FEES;

    @Expose
    @SerializedName("LOGOUT")
    public String LOGOUT;

    @Expose
    @SerializedName("PERSONAL_INFO")
    public String PERSONAL_INFO;

    @Expose
    @SerializedName("PARENT_EDIT_PROFILE")
    public String PARENT_EDIT_PROFILE;

    @Expose
    @SerializedName("EVENT_CAL")
    public String EVENT_CAL;

    @Expose
    @SerializedName("PROGRESS_REPORT")
    public String PROGRESS_REPORT;

}
