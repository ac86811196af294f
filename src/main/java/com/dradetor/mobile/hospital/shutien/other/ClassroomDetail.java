/*
 * Activity that displays one health-education item as HTML in a zoomable WebView, with an ADView
 * banner below. It receives from Classroom the item's whole comma-separated line and its category
 * index. The line's third field names a raw HTML resource, which is read as UTF-8 text and loaded
 * into the view. Back, home, the return button and cancel reopen Classroom with the same category,
 * while the restart callback goes to MainMenu instead. Pausing stops the service and the banner
 * timer, and resuming checks the service and restarts the banner.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.io.InputStream;
import java.util.Scanner;

public class ClassroomDetail extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    /**
     * A single comma-separated item line from Classroom, not a list; field 2 holds the HTML file
     * name.
     */
    private String newsList;
    private ADView adview;
    /**
     * Kept only to send back to Classroom, which needs it to reopen the same category.
     */
    private int classroomType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newsdetail);
		cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterClassRoomServiceRegisterActivityID,CommandPool.shutienHospitalID);
		newsList=getIntent().getExtras().getString(CommandPool.newStringForDetail);
		classroomType=getIntent().getExtras().getInt(CommandPool.newsType);
        ((Button) this.findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        adview=new ADView(this);
        ((FrameLayout)this.findViewById(R.id.adlayout)).addView(adview);
	    addNewsItem();
	}
	protected void cancel(boolean userRequest) {
		returnSelectPage();
	}
    private View.OnClickListener returnToLastPage=new View.OnClickListener(){
        public void onClick(View v){
            returnSelectPage();
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
		cf.startLog(CommandList.FlurryID);
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(cf.isGoToNextPage())
        	cf.sendMessageToService(CommandPool.stopService);
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onResume() {    	
		super.onResume();
		cf.checkService();
		if(adview!=null){
			if(adview.isStop())
				adview.restartAD();
		}
    }
    @Override
    protected void onPause() {
    	cf.sendMessageToService(CommandPool.stopService);
    	adview.stopTimer();
    	super.onPause();
    }
    @Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}
    /**
	 * 攔截back的按鈕訊息
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			this.returnSelectPage();
			keyCode=KeyEvent.KEYCODE_0;
		}

		return super.onKeyDown(keyCode, event);
	}
    private void addNewsItem(){
        LinearLayout.LayoutParams newsParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        newsParams.gravity=Gravity.CENTER;
    	WebView webView =(WebView) this.findViewById(R.id.Layoutmain);
    	String []newsUnit=newsList.split(",");
    	webView.getSettings().setSupportZoom(true);
    	webView.getSettings().setBuiltInZoomControls(true);
    	// Uses the part of the third field before the first dot as the raw resource name, so
    	// "topic.html" gives "topic". Classroom lists only lines with at least three fields, so
    	// newsUnit[2] exists. A missing resource gives id 0, and openRawResource then throws
    	// Resources.NotFoundException.
    	int rawID=getResources().getIdentifier(newsUnit[2].split("\\.")[0], "raw", this.getPackageName());
        // 載入本機HTML檔案
        InputStream inputStream=getResources().openRawResource(rawID);
        Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        String htmlString=s.next();

        // Relative links and images in the HTML resolve against the base URL, and the history URL
        // is left null.
        webView.loadDataWithBaseURL("http://www.clinic.example/", htmlString,
                "text/html", "utf-8", null);
    }
	/**
	 * 回到衛教列表頁面
	 *
	 */
    private void returnSelectPage(){
    	Intent intent = new Intent();
    	intent.setClass(ClassroomDetail.this, Classroom.class);
    	// Classroom reads newsType unconditionally in onCreate, so this extra must always be
    	// passed.
    	intent.putExtra(CommandPool.newsType, classroomType);
		this.startActivity(intent);
		this.finish();
    }
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        cf.nslog("Get restart message");
    	Intent intent = new Intent();
    	intent.setClass(this, MainMenu.class);
		this.startActivity(intent);
		this.finish();
    }
}
