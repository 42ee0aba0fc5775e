/*
 * Wraps a UserConfiguration under the data key together with a message and a text status; data is
 * null when the key is absent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserConfigurationResponse implements Serializable {

    @SerializedName("data")
    @Expose
    public UserConfiguration data;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("status")
    @Expose
    public String status;

}
