/*
 * Gson target holding a list of year strings, the ResponseCode and ResponseMsg strings, and a list
 * of AcedemicDataList records; renaming fields must keep the SerializedName keys as spelled.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAcademicResponse implements Serializable{

	@SerializedName("acedemicYearList")
	@Expose
	public ArrayList<String> acedemicYearList;

	@SerializedName("ResponseCode")
	@Expose
	public String ResponseCode;

	@SerializedName("ResponseMsg")
	@Expose
	public String ResponseMsg;

	@SerializedName("AcedemicDataList")
	@Expose
	public ArrayList<AcedemicDataList> AcedemicDataList;

}
