/*
 * File entry listed in Circular.attachments. It has the same fields as Attachment except that the
 * path arrives under the filePath key, not fileLocation, so JSON for one type does not fill the
 * other's path.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttachmentOther {

    @Expose
    @SerializedName("filePath")
    public String filePath;
    @Expose
    @SerializedName("fileType")
    public String fileType;
    @Expose
    @SerializedName("fileName")
    public String fileName;
    @Expose
    @SerializedName("fileSize")
    public String fileSize;
}
