/*
 * Response with one session string; the @SerializedName key keeps the JSON name fixed even if the
 * field is renamed.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActiveSessionResponse {

    @Expose
    @SerializedName("session")
    public String session;
}
