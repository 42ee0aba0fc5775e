/*
 * Gson target holding one ChatDetailResultObject under "result" and a StatusObject under "status".
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetChatDetailsResponse {

	@SerializedName("result")
	@Expose
	public ChatDetailResultObject result;

	@SerializedName("status")
	@Expose
	public StatusObject status;

}
