/*
 * Request body with schoolCode and mobileNo, both plain strings that default to null.
 */
package com.garritia.schoolconnect.api.requestmodels;

public class ForgotPassword {
    public String schoolCode;
    public String mobileNo;

}
