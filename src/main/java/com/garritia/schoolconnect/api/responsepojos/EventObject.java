/*
 * Describes one calendar event read from JSON, with its range held as fromDate and toDate strings
 * that this class never parses.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventObject {
    /**
     * Explicit no-argument constructor that Gson can use to create instances; every field then
     * stays null until its matching key is read.
     */
    public EventObject() {
    }

    @Expose
    @SerializedName("toDate")
    public String toDate;

    @Expose
    @SerializedName("eventName")
    public String eventName;

    @Expose
    @SerializedName("eventId")
    public String eventId;

    @Expose
    @SerializedName("eventNote")
    public String eventNote;

    @Expose
    @SerializedName("fromDate")
    public String fromDate;

    @Expose
    @SerializedName("eventType")
    public String eventType;

}
