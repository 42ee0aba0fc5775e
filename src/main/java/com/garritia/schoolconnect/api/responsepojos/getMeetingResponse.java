/*
 * Result of a meeting request: a Link, a Message and a Status string, keyed by capitalised JSON
 * names.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class getMeetingResponse {

    @SerializedName("Link")
    @Expose
    public String Link;

    @SerializedName("Message")
    @Expose
    public String Message;

    @SerializedName("Status")
    @Expose
    public String Status;

}
