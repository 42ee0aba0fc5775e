/*
 * File entry listed in Alert.attachments, giving type, location, name and size as strings.
 * Circular uses AttachmentOther, whose filePath key differs from fileLocation here.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attachment {
    @Expose
    @SerializedName("fileType")
    public String fileType;
    @Expose
    @SerializedName("fileLocation")
    public String fileLocation;
    @Expose
    @SerializedName("fileName")
    public String fileName;
    @Expose
    @SerializedName("fileSize")
    public String fileSize;
}
