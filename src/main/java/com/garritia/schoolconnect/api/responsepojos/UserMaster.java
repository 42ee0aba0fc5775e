/*
 * A flat holder of user, student, school and feature values. It has no Gson annotations, so field
 * names would double as JSON keys if it were parsed.
 */
package com.garritia.schoolconnect.api.responsepojos;

public class UserMaster {

    /**
     * Many fields mirror LoginResponse, but isFeesTC, UserID, Pass and the upper-case feature
     * entries do not appear there.
     */
    public String admissionType;
    public String className;
    public String divisionName;
    public String instDbValue;
    public String configProp;
    public String studentName;
    public String parentName;
    public String isFeesTC;
    public String feesEntryType;
    public String feesDbName;
    public String admissionNo;
    public String rollNo;
    public String sectionName;
    public String schoolName;
    public String profilePhoto;
    public String schoolLogo;
    public String ssoName;
    public String ssoPass;
    public String websiteURL;
    public String localhostProp;
    /**
     * The entries from ADD_CHILD to EVENT_CAL are one string per feature, held as separate fields
     * rather than in a list like MainFeature.features.
     */
    public String ADD_CHILD;
    public String LOGOUT;
    public String PAY_FEES;
    public String PROGRESS_REPORT;
    public String TRANSPORT;
    public String ATTENDANCE;
    public String RFID;
    public String PARENT_EDIT_PROFILE;
    public String CONTACT_US;
    public String PERSONAL_INFO;
    public String EVENT_CAL;
    public String UserID;
    public String Pass;
    public String gender;
    public String pId;

}
