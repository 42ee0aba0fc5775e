/*
 * Request body with a single string, instDbValue, which is null until set.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class GetSchoolFeatures {

    public String instDbValue;
}
