/*
 * Gives activities a FragmentActivity base whose CommonFunctionCallBack methods all do nothing. A
 * subclass overrides only the callbacks its screen uses and can still be passed as the context
 * that CommonFunction's five-argument constructor casts to the callback type.
 */
package com.dradetor.mobile.register.libary;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.data.RegisterItem;

import java.util.ArrayList;

public class CommonFunctionCallBackMapActivity extends FragmentActivity implements CommonFunctionCallBack {
    @Override
    public void callBackFunction(Bundle bundle){

    }

    @Override
    public void callBackFunction(int screenType){

    }

    @Override
    public void callBackFunction(String newsList){

    }

    @Override
    public void callBackFunctionRegister(ArrayList<RegisterItem> items){

    }
    @Override
    public void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> items, int maxDate, int year, int
            month, int day){

    }
    @Override
    public void callBackFunction(ArrayList<ClinichHourList> list){

    }

    @Override
    public void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> list){

    }

    /**
     * CommonFunction calls this after starting the service or on SericeStopAndRestart; it is
     * ignored unless overridden.
     */
    @Override
    public void callBackFunctionRestart(){

    }

    @Override
    public void callBackFunctionArrayListString(ArrayList<String> list){

    }

    @Override
    public void callBackFunctionNewsList(String newsList){

    }

    /**
     * Protected hook that returns false; subclasses may override it.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    

}
