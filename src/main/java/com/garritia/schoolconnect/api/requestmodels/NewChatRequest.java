/*
 * Request body that starts a chat, with boxed Long ids that may be null and strings for class,
 * division and message text.
 */
package com.garritia.schoolconnect.api.requestmodels;

import com.google.gson.annotations.SerializedName;

public class NewChatRequest {

    public Long parentid;
    public Long teacherRoleID;
    public String division;

    /**
     * class is a Java keyword, so the field is named className and Gson maps it to the JSON key
     * class.
     */
    @SerializedName("class")
    public String className;
    public String sectionName;
    public String messageSubject;
    public String messageDetail;

    public String subID;
    public String schoolDB;
}
