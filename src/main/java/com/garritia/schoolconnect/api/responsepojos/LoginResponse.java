/*
 * Holds the parsed body of the login call. Gson fills each field from the JSON key named in its
 * @SerializedName and leaves it null when that key is absent. Besides student, parent and school
 * strings, it carries four pairs of lists, each pairing item objects with a plain string list
 * under the same name plus _DELETE, and a nested feature map. Codes, flags and dates all arrive as
 * Strings, so callers compare text rather than numbers or booleans. Java serialization of an
 * instance succeeds only if every non-null nested Alert, Circular, ClassWork, Moment and
 * MainFeature object is serializable too.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginResponse implements Serializable {

    /**
     * The explicit null is also Gson's default. A response without ALERT leaves this null, not
     * empty, so check it before iterating.
     */
    @SerializedName("ALERT")
    @Expose
    public List<Alert> ALERT = null;
    /**
     * A plain string list paired with ALERT above. The same object-list plus _DELETE string-list
     * pairing repeats for CIRCULAR, CLASSWORK and MOMENTS.
     */
    @SerializedName("ALERT_DELETE")
    @Expose
    public ArrayList<String> ALERT_DELETE;
    @SerializedName("CIRCULAR")
    @Expose
    public List<Circular> CIRCULAR = null;
    @SerializedName("CIRCULAR_DELETE")
    @Expose
    public ArrayList<String> CIRCULAR_DELETE;
    @SerializedName("CLASSWORK")
    @Expose
    public List<ClassWork> CLASSWORK = null;
    @SerializedName("CLASSWORK_DELETE")
    @Expose
    public ArrayList<String> CLASSWORK_DELETE;
    @SerializedName("MOMENTS")
    @Expose
    public List<Moment> MOMENTS = null;
    @SerializedName("MOMENTS_DELETE")
    @Expose
    public ArrayList<String> MOMENTS_DELETE;
    @SerializedName("className")
    @Expose
    public String className;
    @SerializedName("divisionName")
    @Expose
    public String divisionName;
    @SerializedName("admissionType")
    @Expose
    public String admissionType;
    @SerializedName("pId")
    @Expose
    public String pId;
    /**
     * Kept as text, so any check on it is a string comparison, and a missing key gives null rather
     * than false.
     */
    @SerializedName("forceUpdate")
    @Expose
    public String forceUpdate;
    /**
     * A nested object whose only field is the features list. Reaching the list means going through
     * featureMap.features, and either level may be null.
     */
    @SerializedName("featureMap")
    @Expose
    public MainFeature featureMap;
    @SerializedName("ResponseMsg")
    @Expose
    public String ResponseMsg;
    /**
     * The code is a String, so a numeric code must be compared as text, and a missing key yields
     * null.
     */
    @SerializedName("ResponseCode")
    @Expose
    public String ResponseCode;
    @SerializedName("instDbValue")
    @Expose
    public String instDbValue;
    @SerializedName("configProp")
    @Expose
    public String configProp;
    @SerializedName("studentName")
    @Expose
    public String studentName;
    @SerializedName("parentName")
    @Expose
    public String parentName;
    @SerializedName("loginStatus")
    @Expose
    public String loginStatus;
    @SerializedName("lastLogin")
    @Expose
    public String lastLogin;
    @SerializedName("feesEntryType")
    @Expose
    public String feesEntryType;
    @SerializedName("feesDbName")
    @Expose
    public String feesDbName;
    @SerializedName("websiteURL")
    @Expose
    public String websiteURL;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("admissionNo")
    @Expose
    public String admissionNo;
    @SerializedName("rollNo")
    @Expose
    public String rollNo;
    /**
     * The JSON key is section but the field is sectionName. The field can be renamed freely, but
     * the annotation value must keep matching the key.
     */
    @SerializedName("section")
    @Expose
    public String sectionName;
    @SerializedName("playStoreAppVersion")
    @Expose
    public String playStoreAppVersion;
    @SerializedName("schoolName")
    @Expose
    public String schoolName;
    @SerializedName("profilePhoto")
    @Expose
    public String profilePhoto;
    @SerializedName("schoolLogo")
    @Expose
    public String schoolLogo;
    @SerializedName("ssoName")
    @Expose
    public String ssoName;
    @SerializedName("ssoPass")
    @Expose
    public String ssoPass;
    @SerializedName("resultMsg")
    @Expose
    public String resultMsg;
    @SerializedName("localhostProp")
    @Expose
    public String localhostProp;
    @SerializedName("rfOrgId")
    @Expose
    public String rfOrgId;
    @SerializedName("showTestNotification")
    @Expose
    public String showTestNotification;

}
