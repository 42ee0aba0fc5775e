/*
 * One record of session, class name, section, admission type and division id, read by Gson. Each
 * @SerializedName key equals its field name, so renaming a field keeps the same JSON key.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AcedemicDataList {
    @Expose
    @SerializedName("session")
    public String session;
    @Expose
    @SerializedName("className")
    public String className;
    @Expose
    @SerializedName("section")
    public String section;
    @Expose
    @SerializedName("admissionType")
    public String admissionType;
    @Expose
    @SerializedName("divisionId")
    public String divisionId;
}
