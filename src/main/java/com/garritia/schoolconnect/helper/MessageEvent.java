/*
 * Wraps one string message set by the constructor; the field is public, so it can also be read or
 * replaced directly.
 */
package com.garritia.schoolconnect.helper;

public class MessageEvent {
    public String mMessage;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

}
