package com.dradetor.mobile.register.libary.adhelper;

/**
 * Told by ADHelper when the ads are ready (CommandPool.ADisReady).
 */
public interface GetADDataCallBack {
    void getMessageFromSubClass(int resultID);
}
