/*
 * Describes one subject assignment of a teacher to a class and division, and is shown in lists by
 * its subject id.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubjectRoleObject {

    @SerializedName("SrNo")
    @Expose
    public Long SrNo;

    @SerializedName("SUB_ID")
    @Expose
    public String SUB_ID;

    @SerializedName("TECH_FIRST_NAME")
    @Expose
    public String TECH_FIRST_NAME;

    @SerializedName("ORG_TEACHER_ROLE_ID")
    @Expose
    public String ORG_TEACHER_ROLE_ID;

    @SerializedName("TECH_LAST_NAME")
    @Expose
    public String TECH_LAST_NAME;

    @SerializedName("TEACHER_ID")
    @Expose
    public String TEACHER_ID;

    @SerializedName("CLASS")
    @Expose
    public String CLASS;

    @SerializedName("DIVISION")
    @Expose
    public String DIVISION;

    @Override
    public String toString() {
        // The display text is SUB_ID, so an adapter that uses toString shows the id, and this
        // returns null when the key was missing.
        return SUB_ID;
    }

}
