/*
 * Gson target for a transaction start reply: freezeTransaction and its message, ResponseCode and
 * ResponseMsg, plus a list of transaction id strings. The freeze flag arrives as text rather than
 * a boolean, so Gson keeps whatever string the server sends.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class InitiateTranscationMainResponse implements Serializable{

	@SerializedName("freezeTransaction")
	@Expose
	public String freezeTransaction;

	@SerializedName("freezeTransactionMessage")
	@Expose
	public String freezeTransactionMessage;

	@SerializedName("ResponseCode")
	@Expose
	public String ResponseCode;

	@SerializedName("pinnacleTransactionId")
	@Expose
	public ArrayList<String> pinnacleTransactionId;

	@SerializedName("ResponseMsg")
	@Expose
	public String ResponseMsg;

}
