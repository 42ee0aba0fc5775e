/*
 * Holds the "value" string Gson reads from JSON; Serializable, with no logic of its own.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldsOptions implements Serializable {

	@SerializedName("value")
	@Expose
	public String value;

}
