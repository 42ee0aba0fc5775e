/*
 * Callback for a tap on a chat list entry, handing over its ChatListObject.
 */
package com.garritia.schoolconnect;

import com.garritia.schoolconnect.api.responsepojos.ChatListObject;

public interface OnChatItemClickListener {
    public void onItemClick(ChatListObject item);
}
