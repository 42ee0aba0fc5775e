/*
 * Carries an enabled flag and message text from JSON, both as strings that stay null when absent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeesEnabledForClass {
    @Expose
    @SerializedName("enabled")
    public String enabled;

    @Expose
    @SerializedName("message")
    public String message;

}
