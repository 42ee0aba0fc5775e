/*
 * Chat detail reply: one ChatDetailHeaderObject for the thread and an ArrayList of
 * ChatDetailObject messages, which is null if the detail key is absent.
 */
package com.garritia.schoolconnect.api.responsepojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatDetailResultObject {

    @Expose
    @SerializedName("header")
    public ChatDetailHeaderObject header;
    @Expose
    @SerializedName("detail")
    public ArrayList<ChatDetailObject> detail;

}
