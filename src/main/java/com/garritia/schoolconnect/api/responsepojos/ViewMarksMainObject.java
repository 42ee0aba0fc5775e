/*
 * Marks for one entry: the maximum and scored marks as strings, plus remarks.
 */
package com.garritia.schoolconnect.api.responsepojos;

public class ViewMarksMainObject {

    public String maxMarks;
    public String remarks;
    public String scoredMarks;

}
