/*
 * Carries three string values for a request; callers set the public fields directly.
 */
package com.garritia.schoolconnect;

public class GetAcademicYearRequestAll {

    public String pId;
    public String feesDbName;
    public String instDbValue;
}
