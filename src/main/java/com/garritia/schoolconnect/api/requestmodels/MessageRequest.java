/*
 * Request body for a chat message; communicationID and teacherID are boxed Long, so they can be
 * null.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class MessageRequest {

    public String msg;
    public Long communicationID;
    public Long teacherID;
    public String schoolDB;

}
