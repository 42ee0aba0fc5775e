/*
 * Gson target with a list of SubjectRoleObject under "result" and a StatusObject under "status",
 * the same shape as GetParentRoleResponse.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetSubjectRoleResponse {

	@SerializedName("result")
	@Expose
	public ArrayList<SubjectRoleObject> result;

	@SerializedName("status")
	@Expose
	public StatusObject status;

}
