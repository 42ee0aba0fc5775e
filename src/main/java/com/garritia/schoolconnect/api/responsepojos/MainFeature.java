/*
 * Wraps the features list that LoginResponse exposes as featureMap; the list stays null when the
 * key is missing.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MainFeature {

    @SerializedName("features")
    @Expose
    public ArrayList<Features> features;

}
