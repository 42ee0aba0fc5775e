/*
 * Gson target for the forgot-password reply: a list of status message strings plus ResponseCode
 * and ResponseMsg, both kept as strings, not numbers.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ForgotPasswordResponse implements Serializable{

	@SerializedName("statusMsg")
	@Expose
	public ArrayList<String> statusMsg;

	@SerializedName("ResponseCode")
	@Expose
	public String ResponseCode;

	@SerializedName("ResponseMsg")
	@Expose
	public String ResponseMsg;

}
