/*
 * Gson-mapped status block with two boolean flags, success and validationFailed, and three
 * strings: status, errorMessage and validationErrorMessage. Both flags are primitives, so absent
 * keys read as false.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HDFCResponse implements Serializable{

	@SerializedName("errorMessage")
	@Expose
	public String errorMessage;

	@SerializedName("validationFailed")
	@Expose
	public boolean validationFailed;

	@SerializedName("status")
	@Expose
	public String status;

	@SerializedName("validationErrorMessage")
	@Expose
	public String validationErrorMessage;

	@SerializedName("success")
	@Expose
	public boolean success;

}
