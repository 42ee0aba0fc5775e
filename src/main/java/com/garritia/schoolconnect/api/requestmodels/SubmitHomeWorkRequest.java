/*
 * Homework submission body with reply text, parent and homework ids, and a list of
 * SubmitHomeWorkFiles that stays null until assigned.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.util.ArrayList;

public class SubmitHomeWorkRequest {

    public String instDbValue;
    public String hwSubmitReply;
    public String parentId;
    public ArrayList<SubmitHomeWorkFiles> submitFiles;
    public String homeWorkId;

}
