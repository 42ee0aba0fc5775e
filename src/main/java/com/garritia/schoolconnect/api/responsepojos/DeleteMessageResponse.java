/*
 * Reads a delete reply's message text and nested status object from JSON. Java serialization of an
 * instance succeeds only if a non-null StatusObject is itself serializable.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeleteMessageResponse implements Serializable {
    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("status")
    public StatusObject status;
}
