/*
 * Pairs a status object with the UserConfigResult payload; either one is null when its key is
 * absent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserConfigResponse implements Serializable {

    @SerializedName("status")
    @Expose
    public HDFCResponse status;
    @SerializedName("result")
    @Expose
    public UserConfigResult result;

}
