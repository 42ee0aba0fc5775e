/*
 * One media file inside a Moment's photos list, giving its type, location, name and size.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Photos {
    
    @SerializedName("fileType")
    @Expose
    public String fileType;
    @SerializedName("imageLoc")
    @Expose
    public String imageLoc;
    @SerializedName("imageName")
    @Expose
    public String imageName;
    /**
     * The size arrives as text, so it must be parsed before comparing or summing.
     */
    @SerializedName("fileSize")
    @Expose
    public String fileSize;
    
}
