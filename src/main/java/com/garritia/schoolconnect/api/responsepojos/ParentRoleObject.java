/*
 * Represents one teacher role assignment with section and teacher details. It doubles as a list
 * item whose display text is the role name.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParentRoleObject {

    @SerializedName("SrNo")
    @Expose
    public Long SrNo;

    @SerializedName("TITLE")
    @Expose
    public String TITLE;

    @SerializedName("TECH_FIRST_NAME")
    @Expose
    public String TECH_FIRST_NAME;

    @SerializedName("ORG_TEACHER_ROLE_ID")
    @Expose
    public String ORG_TEACHER_ROLE_ID;

    @SerializedName("TECH_LAST_NAME")
    @Expose
    public String TECH_LAST_NAME;

    @SerializedName("SECTION_NAME")
    @Expose
    public String SECTION_NAME;

    @SerializedName("ORG_TEACHER_ROLE_MAPPING_ID")
    @Expose
    public String ORG_TEACHER_ROLE_MAPPING_ID;

    @SerializedName("TEACHER_ID")
    @Expose
    public String TEACHER_ID;

    @SerializedName("ROLE_CODE")
    @Expose
    public String ROLE_CODE;

    @SerializedName("ROLE_NAME")
    @Expose
    public String ROLE_NAME;

    /**
     * Sets only the code and name and leaves every other field null. Gson can still build
     * instances from JSON without a no-argument constructor.
     */
    public ParentRoleObject(String roleCode, String roleName) {
        ROLE_CODE = roleCode;
        ROLE_NAME = roleName;
    }

    /**
     * Returns the code while toString returns the name. An adapter that displays toString shows
     * ROLE_NAME, and callers read ROLE_CODE from the selected item.
     */
    public String getROLE_CODE() {
        return ROLE_CODE;
    }

    @Override
    public String toString() {
        // Returns null when ROLE_NAME is null, which string concatenation renders as the text
        // null.
        return ROLE_NAME;
    }

}
