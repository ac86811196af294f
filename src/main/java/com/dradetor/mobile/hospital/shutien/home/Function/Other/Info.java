/*
 * Shows an info page with one button that opens a web page, and returns to the main menu on a tap
 * of the layout, BACK or HOME. Like MainMenu, it checks the background service on resume and asks
 * it to stop on pause.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.shutien.CommandList;

/**
 * Info page. A tap on the main layout, BACK or HOME returns to the menu that opened it: a new
 * MainMenu, since MainMenu finishes itself when it opens this page, or the home menu behind it.
 */
public class Info extends CommonFunctionCallBackActivity {

    private CommonFunction cf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, so the title bar is never added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterInfoActivityID, CommandPool.shutienHospitalID);
        ((Button) findViewById(R.id.infoBtm)).setOnClickListener(gotoFacebook);
        ((LinearLayout) findViewById(R.id.main)).setOnClickListener(returnToLastPage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop(); 
        // Sends the stop message only when the flag is set; onPause has already sent the same
        // message before this runs.
        if (cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        FlurryAgent.onEndSession(this);// 使用FlurryAgent.onEndSession(this)添加在這個類的onStop方法
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        // Sent on every pause, pairing with checkService in onResume.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK and HOME both go through returnSelectPage. The key code swap then makes super see
        // an ordinary 0 key.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;

        }
        return super.onKeyDown(keyCode, event);
    }
    private View.OnClickListener gotoFacebook = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the fixed page URL in whichever app handles ACTION_VIEW.
            Intent intentFb = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example"));
            startActivity(intentFb);
        }
    };

    /**
     * Only logs a marker through cf.
     */
    public void getDataFromcf() {
        cf.nslog("Get it");
    }
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private void returnSelectPage() {
        // The older MainMenu finishes itself when it opens this page; the home menu stays behind it.
        if (isTaskRoot()) {
            Intent intent = new Intent();
            intent.setClass(Info.this, MainMenu.class);
            Info.this.startActivity(intent);
        }
        Info.this.finish();
    }
}
