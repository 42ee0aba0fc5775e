/*
 * Gson target for an upload reply whose only mapped key is the "result" string.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileUploadResponse {

	@SerializedName("result")
	@Expose
	public String result;

}
