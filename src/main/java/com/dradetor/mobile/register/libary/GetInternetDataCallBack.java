package com.dradetor.mobile.register.libary;

/**
 * What the fetchers of the older version report to their owner: a result code per step.
 */
public interface GetInternetDataCallBack {
    void getMessageFromSubClass(int resultID);
}
