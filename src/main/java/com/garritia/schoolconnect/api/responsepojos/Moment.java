/*
 * Describes one album entry from the MOMENTS list of the login response. Its dates are kept as
 * unparsed strings and its media sit in the photos list.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Moment {
    
    public int MomentUniqeId;
    
    @SerializedName("expiryDate")
    @Expose
    public String expiryDate;
    
    @SerializedName("imageName")
    @Expose
    public String imageName;
    
    @SerializedName("albumDesc")
    @Expose
    public String albumDesc;
    
    @SerializedName("sentDate")
    @Expose
    public String sentDate;
    
    @SerializedName("startDate")
    @Expose
    public String startDate;
    
    @SerializedName("albumId")
    @Expose
    public String albumId;
    
    @SerializedName("sentBy")
    @Expose
    public String sentBy;
    
    @SerializedName("sentByID")
    @Expose
    public String sentByID;
    
    /**
     * Each Photos entry has its own imageLoc and imageName, separate from the album-level fields
     * of the same name below.
     */
    @SerializedName("photos")
    @Expose
    public List<Photos> photos;
    
    @SerializedName("imageLoc")
    @Expose
    public String imageLoc;
    
    @SerializedName("albumTitle")
    @Expose
    public String albumTitle;
    
}
