/*
 * Reports the outcome of a call through boolean flags for success and validation failure, separate
 * text for validation and general errors, and a status string.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusObject {

    /**
     * Boolean wrappers are null when their keys are absent. Test them with Boolean.TRUE.equals
     * rather than by unboxing.
     */
    @SerializedName("success")
    @Expose
    public Boolean success;
    @SerializedName("validationFailed")
    @Expose
    public Boolean validationFailed;
    @SerializedName("validationErrorMessage")
    @Expose
    public String validationErrorMessage;

    @SerializedName("errorMessage")
    @Expose
    public String errorMessage;

    @SerializedName("status")
    @Expose
    public String status;

}
