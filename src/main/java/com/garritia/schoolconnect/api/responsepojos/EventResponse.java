/*
 * Wraps a reply holding the event list plus ResponseCode and ResponseMsg. When the JSON omits it,
 * eventList is null rather than empty, so callers check for null before iterating.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EventResponse implements Serializable {

    @Expose
    @SerializedName("eventList")
    public ArrayList<EventObject> eventList;

    @Expose
    @SerializedName("ResponseCode")
    public String ResponseCode;

    @Expose
    @SerializedName("ResponseMsg")
    public String ResponseMsg;
}
