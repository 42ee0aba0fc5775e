/*
 * Carries the ResponseCode and ResponseMsg pair from a JSON reply. Both stay null if their keys
 * are missing, and Serializable lets instances pass through Java serialization.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonResponse implements Serializable {

    @Expose
    @SerializedName("ResponseCode")
    public String ResponseCode;

    @Expose
    @SerializedName("ResponseMsg")
    public String ResponseMsg;
}
