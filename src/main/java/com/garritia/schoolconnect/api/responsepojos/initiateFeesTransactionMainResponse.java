/*
 * Reply when a fee transaction is started: a response code and message as strings, plus a list of
 * transaction ids.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class initiateFeesTransactionMainResponse implements Serializable {

    /**
     * A list rather than a single id, so one reply can carry several ids; it is null when the key
     * is absent.
     */
    @SerializedName("pinnacleTransactionId")
    @Expose
    public ArrayList<String> pinnacleTransactionId;
    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;

}
