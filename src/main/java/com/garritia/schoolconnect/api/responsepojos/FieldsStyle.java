/*
 * Gson-mapped holder for the "textTransform" string of a style object; Serializable, with no
 * logic.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldsStyle implements Serializable {

	@SerializedName("textTransform")
	@Expose
	public String textTransform;

}
