/*
 * Gson target nesting a status object with success and validation flags under "status" and a plain
 * string under "result".
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InitiateTranscationHDFCMainResponse implements Serializable{

	@SerializedName("status")
	@Expose
	public HDFCResponse status;

	@SerializedName("result")
	@Expose
	public String result;

}
