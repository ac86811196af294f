package com.dradetor.mobile.register.libary.network;

import java.util.HashMap;

/**
 * One request for NetworkHelper: address, tag, form parameters, extra headers and the charset
 * that encodes the parameters and decodes the reply.
 */
public class TaskParams {
    private String urlString;
    private int tag;
    private HashMap<String, String> params;
    private final HashMap<String, String> header = new HashMap<>();
    private String charsetString = "utf-8";

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public String getCharsetString() {
        return charsetString;
    }
}
