/*
 * A minimal reply with only ResponseCode and ResponseMsg, both strings, so success must be judged
 * from the text of the code.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateDeviceKeyResponse implements Serializable {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;

}
