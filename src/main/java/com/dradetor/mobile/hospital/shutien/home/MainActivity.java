/*
 * Launcher activity: it installs the splash screen before super.onCreate, then starts
 * FunctionsSelecter and finishes itself so the back button does not return to it.
 */
package com.dradetor.mobile.hospital.shutien.home;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.splashscreen.SplashScreen;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.R;

public class MainActivity extends FMActivate
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        Intent intent = new Intent();

        intent.setClass(this, FunctionsSelecter.class);

        startActivity(intent);
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();

    }
}
