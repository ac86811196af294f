package com.dradetor.mobile.register.libary.network;

/**
 * The reply NetworkHelper gives back: the request's tag, the HTTP status, the body (or the
 * Location of a redirect) and the session cookie the server set.
 */
public class TaskReturn {
    private int tag;
    private int responseCode;
    private String responseMessage;
    private String cookieString;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getCookieString() {
        return cookieString;
    }

    public void setCookieString(String cookieString) {
        this.cookieString = cookieString;
    }
}
