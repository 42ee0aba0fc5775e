/*
 * Gson-mapped validation settings for a field: string pattern, autoComplete, placeholder and
 * readonly, plus numeric length limits; only fields, no logic.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FieldsValidations implements Serializable{

	@SerializedName("pattern")
	@Expose
	public String pattern;

	@SerializedName("autoComplete")
	@Expose
	public String autoComplete;

	/**
	 * Primitive long, so JSON without this key leaves it at 0 rather than null; minLength behaves
	 * the same.
	 */
	@SerializedName("maxLength")
	@Expose
	public long maxLength;

	@SerializedName("placeholder")
	@Expose
	public String placeholder;

	@SerializedName("readonly")
	@Expose
	public String readonly;

	@SerializedName("minLength")
	@Expose
	public long minLength;

}
