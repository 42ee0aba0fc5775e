/*
 * Request body with instDbValue and classWorkId, plus pId, all as strings.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ViewExamMarkRequest {


    public String instDbValue;
    public String classWorkId;
    public String pId;


}
