/*
 * Per-parent settings for fees and communication, each sent as a string under an upper-case JSON
 * key.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserConfigResult implements Serializable {

    /**
     * Java names differ from the keys; for example, ONLINE_FEE maps to onlineFees and PENDING_FEE
     * maps to pendingFees. Only the annotation values have to match the JSON.
     */
    @SerializedName("PARENT_ID")
    @Expose
    public String parentID;
    @SerializedName("FEE_BIFURCATION")
    @Expose
    public String feeBifurcation;
    @SerializedName("PREV_YEAR_FEES")
    @Expose
    public String previousYearFees;
    @SerializedName("FEE_BIFURCATION_GROUP_NAME")
    @Expose
    public String feeBifurcationGroupName;
    @SerializedName("ONLINE_FEE")
    @Expose
    public String onlineFees;
    /**
     * This field and COMMUNICATION_PARENT keep the JSON spelling as their field names, unlike the
     * rest of the class.
     */
    @SerializedName("COMMUNICATION_TEACHER")
    @Expose
    public String COMMUNICATION_TEACHER;
    @SerializedName("PENDING_FEE")
    @Expose
    public String pendingFees;
    @SerializedName("COMMUNICATION_PARENT")
    @Expose
    public String COMMUNICATION_PARENT;
    @SerializedName("ONLINE_FEE_MESSAGE")
    @Expose
    public String onlineFeesMessage;

}
