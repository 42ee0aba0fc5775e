/*
 * Gson target whose only mapped key is "status", read as a StatusObject.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetNewChatResponse {

	@SerializedName("status")
	@Expose
	public StatusObject status;

}
