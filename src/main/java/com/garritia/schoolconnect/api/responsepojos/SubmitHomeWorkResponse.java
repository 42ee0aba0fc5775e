/*
 * Reply to a homework submission: a status code, a message, a result string and a sentDate string,
 * all as text.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubmitHomeWorkResponse {

    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("result")
    @Expose
    public String result;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    @SerializedName("sentDate")
    @Expose
    public String sentDate;
    
}
