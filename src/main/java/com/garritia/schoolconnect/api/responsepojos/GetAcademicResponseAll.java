/*
 * Same shape as GetAcademicResponse plus a feesDataList of FeesDetailMainResponse records; the two
 * classes share no code, so a change to the common keys must be made in both.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAcademicResponseAll implements Serializable{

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

	@SerializedName("feesDataList")
	@Expose
	public ArrayList<FeesDetailMainResponse> feesDataList;

}
