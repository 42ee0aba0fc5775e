/*
 * Describes a report card link together with its layout settings: an orientation flag, a format
 * string and a scale factor.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReportCardLinkResponse implements Serializable {

    /**
     * Boxed types, so absent keys give null instead of false or 0.0. Unbox only after a null
     * check.
     */
    @SerializedName("landscape")
    @Expose
    public Boolean landscape;
    @SerializedName("format")
    @Expose
    public String format;
    @SerializedName("scale")
    @Expose
    public Double scale;
    @SerializedName("reportCardURL")
    @Expose
    public String reportCardURL;

}
