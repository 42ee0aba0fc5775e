/*
 * Holds one student's profile as the server returns it: the names of the student and parents,
 * birth details, contact numbers, admission data and identity numbers. Gson maps each upper-case
 * JSON key onto a camel-case field, so the Java names can be changed freely while the annotation
 * values must stay as sent. Every field is a String and is null whenever its key is absent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentProfileResponse {

    /**
     * Parent names come in two forms: FATHER_NAME and MOTHER_NAME here, and a titled parent split
     * into P_TITLE, P_FIRST_NAME and P_LAST_NAME below.
     */
    @SerializedName("FATHER_NAME")
    @Expose
    public String fatherName;
    @SerializedName("STUD_FIRST_NAME")
    @Expose
    public String studentFirstName;
    @SerializedName("MOTHER_NAME")
    @Expose
    public String motherName;
    @SerializedName("ROLL_NO")
    @Expose
    public String rollNo;
    @SerializedName("NATIONALITY")
    @Expose
    public String nationality;
    @SerializedName("MOTHER_TONGUE")
    @Expose
    public String motherTongue;
    @SerializedName("STUD_LAST_NAME")
    @Expose
    public String studentLastName;
    @SerializedName("P_FIRST_NAME")
    @Expose
    public String parentFirstName;
    @SerializedName("BIRTH_DISTRICT")
    @Expose
    public String birthDistrict;
    /**
     * CATEGORY_OTHER, RELIGION_OTHER and CASTE_OTHER are free-text strings with no matching coded
     * field in this class.
     */
    @SerializedName("CATEGORY_OTHER")
    @Expose
    public String categoryOther;
    @SerializedName("P_TITLE")
    @Expose
    public String parentTitle;
    @SerializedName("STD_ADM_TAKEN")
    @Expose
    public String stdAdmTaken;
    @SerializedName("RELIGION_OTHER")
    @Expose
    public String religionOther;
    @SerializedName("LAST_SCHOOL")
    @Expose
    public String lastSchool;
    @SerializedName("ADMISSION_DATE")
    @Expose
    public String admissionDate;
    @SerializedName("PARENT_ID")
    @Expose
    public String parentId;
    @SerializedName("P_LAST_NAME")
    @Expose
    public String parentLastName;
    @SerializedName("BIRTH_PLACE")
    @Expose
    public String birthPlace;
    @SerializedName("BIRTH_STATE")
    @Expose
    public String birthState;
    @SerializedName("BIRTH_COUNTRY")
    @Expose
    public String birthCountry;
    @SerializedName("MOBILE_NO")
    @Expose
    public String mobileNo;
    @SerializedName("CASTE_OTHER")
    @Expose
    public String casteOther;
    @SerializedName("ALT_MOBILE_NO")
    @Expose
    public String altMobileNo;
    @SerializedName("AADHAR_CARD_NO")
    @Expose
    public String aadharCardNo;
    @SerializedName("SARAL_NO")
    @Expose
    public String saralNo;
    @SerializedName("BIRTH_TALUKA")
    @Expose
    public String birthTaluka;
    @SerializedName("ADDRESS")
    @Expose
    public String address;
    /**
     * The date is kept as the server's text, and no date format is enforced here.
     */
    @SerializedName("DATE_OF_BIRTH")
    @Expose
    public String dateOfBirth;
    @SerializedName("GR_NO")
    @Expose
    public String grNo;

}
