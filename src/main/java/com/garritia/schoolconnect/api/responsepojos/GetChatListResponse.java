/*
 * Gson target holding a list of ChatListObject under "result" alongside a StatusObject under
 * "status".
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetChatListResponse {

	@SerializedName("result")
	@Expose
	public ArrayList<ChatListObject> result;

	@SerializedName("status")
	@Expose
	public StatusObject status;

}
