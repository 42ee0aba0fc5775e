/*
 * Reads a configuration record from JSON made of four string values and one boolean.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldsConfigInfo implements Serializable {
    @Expose
    @SerializedName("photoFolder")
    public String photoFolder;

    @Expose
    @SerializedName("parenttabledb")
    public String parenttabledb;

    @Expose
    @SerializedName("feedb")
    public String feedb;

    /**
     * A primitive boolean, so it stays false when the key is absent.
     */
    @Expose
    @SerializedName("canChangePicture")
    public boolean canChangePicture;

    @Expose
    @SerializedName("normaldb")
    public String normaldb;
}
