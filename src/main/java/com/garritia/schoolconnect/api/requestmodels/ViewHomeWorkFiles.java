/*
 * File reference as fileName and filePath, unlike SubmitHomeWorkFiles, which holds a file string
 * instead of a path.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ViewHomeWorkFiles {

    public String fileName;
    public String filePath;
}
