/*
 * One student's homework submission status, with identifying fields and the list of submitted
 * files, which stays null until assigned.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.garritia.schoolconnect.api.requestmodels.ViewHomeWorkFiles;

import java.util.ArrayList;

public class ViewSubmissionMainObject {

    public String pId;
    public String rollNo;
    public String studLastName;
    public String studFirstName;
    public String submitStatus;

    public ArrayList<ViewHomeWorkFiles> files;

}
