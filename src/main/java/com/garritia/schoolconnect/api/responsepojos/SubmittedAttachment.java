/*
 * One attached file of a submission, given by its fileName and its filePath.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubmittedAttachment {

    @SerializedName("filePath")
    @Expose
    public String filePath;
    @SerializedName("fileName")
    @Expose
    public String fileName;

}
