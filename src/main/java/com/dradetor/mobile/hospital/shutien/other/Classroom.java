/*
 * Activity that lists the health-education items of one category and opens the chosen item in
 * ClassroomDetail. The category index arrives as the newsType extra and selects one of four raw
 * text resources, in which each line is one comma-separated item. addNews builds a row per item
 * with an icon, its first field as a clickable title and a divider image, and stores the whole
 * line as the title's tag. Tapping a title passes that line and the category to ClassroomDetail
 * and finishes this page. Back, home, the return button and the restart callback all go to
 * MainMenu, and an ADView banner is paused and resumed with the activity.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * 程式名稱: Classroom
 * <br>程式目的: 衛教資訊頁面<br>
 */
public class Classroom extends CommonFunctionCallBackActivity {
	/**
	 * Holds one raw line per entry, including lines that addNews later skips.
	 */
	private ArrayList<String> itemLists;
    private CommonFunction cf;
    /**
     * typeString holds one raw resource id per category and is indexed by classroomType, which
     * runs from 0 to 3.
     */
    private int classroomType, typeString[];
    private String typeName[];
	private ADView adview;
    private ProgressDialog statusShower;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonviewwithad);
        cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterClassRoomServiceActivityID,CommandPool.shutienHospitalID);
        // Must be 0 to 3 to index typeString, or an ArrayIndexOutOfBoundsException is thrown.
        // ClassroomDetail sends the same value back when it returns here.
        classroomType=getIntent().getExtras().getInt(CommandPool.newsType);
        typeString =new int[]{
        		R.raw.page159title,R.raw.page161title,R.raw.page160title,R.raw.page163title,
        };
        typeName=new String[]{
        		"疾病一點靈","健康照護",
        		"教您做運動","養生食譜"
        };
        InputStream inputStream=getResources().openRawResource(typeString[classroomType]);
        // The \A delimiter matches only the start of input, so next() returns the whole file as
        // one token. An empty file makes next() throw NoSuchElementException.
        Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        String [] rawNewsList=s.next().split("\n");

        itemLists=new ArrayList<String>();
        for(int i=0;i<rawNewsList.length;i++){
            itemLists.add(rawNewsList[i]);
        }
        // Must run after itemLists is filled, because addNews reads every row from it.
        addNews();
        ((Button) this.findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        adview=new ADView(this);
        ((FrameLayout)this.findViewById(R.id.adlayout)).addView(adview);
    }
	protected void cancel(boolean userRequest) {
        statusShower.dismiss();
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
		cf.checkService();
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
    	// Stops the banner timer while the page is hidden, and onResume restarts the banner when
    	// isStop reports it stopped.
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
			// KEYCODE_0 stops the superclass from also handling back or home once returnSelectPage
			// has started the menu.
			keyCode=KeyEvent.KEYCODE_0;
		}

		return super.onKeyDown(keyCode, event);
	}
    private void addNews(){
        Display display = getWindowManager().getDefaultDisplay();
        // Titles and dividers are 85% of the display width, so a 1080-pixel display gives 918.
        int width = (int) ((float) display.getWidth()*0.85);
        LinearLayout.LayoutParams containNewsListParams=new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        containNewsListParams.gravity=Gravity.CENTER;
        LinearLayout.LayoutParams newsParams=new LinearLayout.LayoutParams(
				width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		newsParams.gravity=Gravity.CENTER;
		
		LinearLayout.LayoutParams newsDateParams=new LinearLayout.LayoutParams(
				width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		newsDateParams.gravity=Gravity.RIGHT;
        LinearLayout base=(LinearLayout)findViewById(R.id.Layoutmain);
        //now add News
        for(int i=0;i<itemLists.size();i++){
        	String []newsUnit=itemLists.get(i).split(",");
        	// Lines with fewer than three fields, such as a blank trailing line, are skipped. This
        	// also guarantees that ClassroomDetail always finds a third field.
        	if(newsUnit.length<=2)continue;
        	LinearLayout newsContain=new LinearLayout(this);
        	newsContain.setOrientation(LinearLayout.VERTICAL);
        	newsContain.setLayoutParams(containNewsListParams);
        	newsContain.setPadding(0, 5, 0, 0);
        	base.addView(newsContain);
        	
        	LinearLayout newsUpPart=new LinearLayout(this);
        	newsUpPart.setOrientation(LinearLayout.HORIZONTAL);
        	newsUpPart.setLayoutParams(containNewsListParams);
        	newsContain.addView(newsUpPart);
        	
        	ImageView newsImage=new ImageView(this);
        	newsImage.setImageResource(R.drawable.news0400);
        	newsImage.setPadding(0, 3, 0, 0);
        	newsImage.setLayoutParams(containNewsListParams);
        	newsImage.setSelected(true);
        	newsUpPart.addView(newsImage);
        	
        	TextView newsTitle=new TextView(this);
        	newsTitle.setText(newsUnit[0]);
        	newsTitle.setLayoutParams(newsParams);
        	newsTitle.setTextColor(Color.BLACK);
        	newsTitle.setOnClickListener(showDetail);
        	newsTitle.setTextSize(20);
        	// The whole raw line, not just the title, travels as the tag so that showDetail can
        	// forward it.
        	newsTitle.setTag(itemLists.get(i));
        	newsUpPart.addView(newsTitle);
        	
        	LinearLayout newsDownPart=new LinearLayout(this);
        	newsDownPart.setOrientation(LinearLayout.VERTICAL);
        	newsDownPart.setLayoutParams(containNewsListParams);
        	newsDownPart.setPadding(0, 2, 0, 3);
        	newsContain.addView(newsDownPart);

        	ImageView line1=new ImageView(this);
        	line1.setLayoutParams(newsParams);
        	line1.setImageResource(R.drawable.news0300);
        	line1.setScaleType(ImageView.ScaleType.FIT_XY);
        	newsDownPart.addView(line1);
        }
        
    }
    /**
	 * 開啟所選項目的詳細內容頁面
	 */
	private View.OnClickListener showDetail=new View.OnClickListener(){
		public void onClick(View v){
			((TextView)v).setTextColor(Color.GREEN);
			Intent intent = new Intent();
	        intent.setClass(Classroom.this, ClassroomDetail.class);
	        intent.putExtra(CommandPool.newStringForDetail, v.getTag().toString());
	        intent.putExtra(CommandPool.newsType, classroomType);
	        Classroom.this.startActivity(intent);
	        // This page is finished here, so ClassroomDetail comes back by starting a new
	        // Classroom with the same category.
	        Classroom.this.finish();
		}
	};
	/**
	 * 回到Menu頁面
	 *
	 */
    private void returnSelectPage(){
    	Intent intent = new Intent();
    	intent.setClass(Classroom.this, MainMenu.class);
		this.startActivity(intent);
		this.finish();
    }
    @Override
    public void callBackFunctionRestart(){
        super.callBackFunctionRestart();
        if (cf != null) cf.nslog("Get restart message");
    	returnSelectPage();
    }
}
