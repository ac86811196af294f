package com.dradetor.mobile.register.libary.adhelper;

/**
 * Told by ADHelper when the ads are ready (99013).
 */
public interface GetADDataCallBack {
    void getMessageFromSubClass(int resultID);
}
