/*
 * Wraps the fee reply: ResponseCode and ResponseMsg, a list of FeesMainObject groups that each
 * hold their own FeesGroupObject rows, and a separate list of FeesEnabledForClass entries. Either
 * list is null when its key is missing.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FeesDetailMainResponse implements Serializable {

    @Expose
    @SerializedName("ResponseCode")
    public String ResponseCode;

    @Expose
    @SerializedName("ResponseMsg")
    public String ResponseMsg;

    @Expose
    @SerializedName("feesDetails")
    public ArrayList<FeesMainObject> feesDetails;

    @Expose
    @SerializedName("feesEnabledForClass")
    public ArrayList<FeesEnabledForClass> feesEnabledForClass;
}
