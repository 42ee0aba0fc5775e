/*
 * One report card file within a ReportCardObject, named by fileName and located by filePath.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportCardInnerObject {

    @SerializedName("filePath")
    @Expose
    public String filePath;
    @SerializedName("fileName")
    @Expose
    public String fileName;

}
