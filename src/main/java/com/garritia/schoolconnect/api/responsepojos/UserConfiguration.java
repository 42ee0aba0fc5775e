/*
 * A subset of user settings, holding the previous-year fee and fee bifurcation values as strings,
 * nested under data in UserConfigurationResponse.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserConfiguration {

    @SerializedName("PREV_YEAR_FEES")
    @Expose
    public String prevYearFees;
    @SerializedName("FEE_BIFURCATION")
    @Expose
    public String feeBifurcation;

}
