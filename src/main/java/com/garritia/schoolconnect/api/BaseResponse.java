/*
 * Generic wrapper holding a payload of type T alongside a status string and a message string. Each
 * value is exposed through a plain getter and setter, with no checks or defaults.
 */
package com.garritia.schoolconnect.api;

public class BaseResponse<T> {

    T ResponseData;

    String Status;

    String Message;

    public T getResponseData() {
        return ResponseData;
    }

    public void setResponseData(T ResponseData) {
        this.ResponseData = ResponseData;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }
}
