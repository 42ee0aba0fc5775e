/*
 * One homework file as fileName and file strings, marked Serializable for Java serialization.
 */
package com.garritia.schoolconnect.api.requestmodels;

import java.io.Serializable;

public class SubmitHomeWorkFiles implements Serializable {

    public String fileName;
    public String file;
}
