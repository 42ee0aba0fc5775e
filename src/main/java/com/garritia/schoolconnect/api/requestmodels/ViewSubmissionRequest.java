/*
 * Request body with instDbValue and classWorkId; ViewExamMarkRequest adds pId to this pair.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ViewSubmissionRequest {


    public String instDbValue;
    public String classWorkId;

}
