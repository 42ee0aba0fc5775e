/*
 * Gson target holding the "serverTime" key as a plain string; no parsing happens here.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetServerTimeResponse {

	@SerializedName("serverTime")
	@Expose
	public String serverTime;

}
