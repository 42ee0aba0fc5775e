/*
 * Pairs the usual ResponseCode and ResponseMsg with a nested CheckSum object from a JSON reply. A
 * non-null checksum must itself be serializable for Java serialization of the whole reply to work.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EncryptionResponse implements Serializable {

    @Expose
    @SerializedName("ResponseMsg")
    public String ResponseMsg;

    @Expose
    @SerializedName("ResponseCode")
    public String ResponseCode;

    @Expose
    @SerializedName("checksum")
    public CheckSum checksum;
}
