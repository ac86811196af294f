/*
 * Callbacks a screen gets from the service, mostly overloads of callBackFunction that differ only
 * in argument type, so the argument's static type picks which one runs.
 */
package com.dradetor.mobile.register.libary;

import android.os.Bundle;

import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.RegisterItem;

import java.util.ArrayList;

/**
 * What a screen of the older version receives from the service through CommonFunction.
 */
public interface CommonFunctionCallBack {
    void callBackFunction(Bundle bundle);

    void callBackFunction(int screenType);

    /**
     * Takes a String just like callBackFunctionNewsList, so the two can only be told apart by
     * name.
     */
    void callBackFunction(String newsList);

    void callBackFunctionRegister(ArrayList<RegisterItem> items);

    void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> items, int maxDate, int year, int month, int day);

    /**
     * A bare null passed to callBackFunction matches several overloads and will not compile
     * without a cast.
     */
    void callBackFunction(ArrayList<ClinichHourList> list);

    void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> list);

    void callBackFunctionRestart();

    void callBackFunctionArrayListString(ArrayList<String> list);

    void callBackFunctionNewsList(String newsList);
}
