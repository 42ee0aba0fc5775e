/*
 * Gson target with string ResponseCode and ResponseMsg plus a list of Features; Java serialization
 * of a filled instance needs Features to be Serializable too.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetSchoolFeatureResponse implements Serializable{

	@SerializedName("ResponseCode")
	@Expose
	public String ResponseCode;

	@SerializedName("ResponseMsg")
	@Expose
	public String ResponseMsg;

	@SerializedName("features")
	@Expose
	public ArrayList<Features> features;

}
