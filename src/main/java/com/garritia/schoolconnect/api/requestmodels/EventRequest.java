/*
 * Request body with instDbValue, a fromDate to toDate range and pId, all kept as strings with no
 * format checked.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class EventRequest {

    public String instDbValue;
    public String fromDate;
    public String toDate;
    public String pId;

}
