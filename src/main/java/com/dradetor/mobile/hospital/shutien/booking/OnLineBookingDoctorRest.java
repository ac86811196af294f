/*
 * Shows the rest and substitution notices for one clinic department. onCreate reads the department
 * name from the launching intent, creates the CommonFunction helper, asks the background service
 * for the rest list, shows a progress dialog and attaches an ad view. The service answers through
 * callBackFunctionClinicRestList, which stores the list and calls addNewItem. addNewItem keeps
 * only this department's entries, builds one card of views per entry and then dismisses the
 * dialog. Back, home and the return button all open MainMenu and finish this screen.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;

public class OnLineBookingDoctorRest extends CommonFunctionCallBackActivity{

	/**
	 * Shown in onCreate and dismissed either by addNewItem once the cards are built or by cancel
	 * when the user cancels it.
	 */
	public ProgressDialog statusShower = null;
	private Context context ;
	/**
	 * Holds every department's entries as delivered by the service; addNewItem filters it on each
	 * rebuild.
	 */
	private ArrayList<ClinichRestHourList> allDataList;
	private LinearLayout base;
	int width;
	private LinearLayout functionBase;
	private ADView adview;
	private CommonFunction cf;
	
 	/**
 	 * Taken from the "name" extra; addNewItem shows only entries whose department name equals it
 	 * exactly.
 	 */
 	private String deptName;
	@Override
	protected void onStart()
	{
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// The stop message is sent here only when cf.isGoToNextPage() is true; onPause sends it on
		// every pause regardless.
		if(cf.isGoToNextPage())
			
			cf.sendMessageToService(CommandPool.stopService);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
		// The ad restarts only if it exists and reports itself stopped, which onPause causes by
		// stopping its timer.
		if(adview!=null && adview.isStop())
		{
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
	private View.OnClickListener deptLisFadtin = new View.OnClickListener() {


		@Override
		public void onClick(View v) {
			cf.nslog("Touch it");
			
		}
	};
    private View.OnClickListener returnToLastPage = new View.OnClickListener(){

		@Override
		public void onClick(View v) {

				returnSelectPage();

		}
    	
    };
    // Back and home return to the main menu; the key is then passed on as code 7
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean isReturn = false ;
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		returnSelectPage();
    		isReturn = true ;
    	}
    	if(keyCode == KeyEvent.KEYCODE_HOME)
    	{
    		returnSelectPage();
    		isReturn = true ;
    	}
    	// For any other key isReturn stays false and the original key code is forwarded unchanged.
    	return super.onKeyDown(isReturn ? 7 : keyCode, event);
    }
    private void returnSelectPage()
    {
    	Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		// This screen passes type 2 to MainMenu; finish() then removes it from the back stack.
		intent.putExtra("type", 2);
		startActivity(intent);
		finish();

    }

    private View.OnClickListener showDeptClinicList  = new View.OnClickListener() {

		
		@Override
		public void onClick(View v) {

			
		}
	};

	@Override
	public void callBackFunctionClinicRestList(ArrayList<ClinichRestHourList> data) {
		super.callBackFunctionClinicRestList(data);
		// Replaces any earlier list and redraws at once; data must not be null because its
		// toString() is logged before drawing.
		allDataList = data ;
		cf.nslog(data.toString());
		addNewItem();
	}
	public void setAllDataList(ArrayList<ClinichRestHourList> allDataList) {
		this.allDataList = allDataList;
	}

	public ArrayList<ClinichRestHourList> getAllDataList() {
		return allDataList;
	}
	/**
	 * The flag is not read; the dialog closes and the user stays on this screen.
	 */
	protected void cancel(boolean isCancel)
	{
		statusShower.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commonviewwithad);
		
		context = this ;
	// The launching intent must carry extras with a "name" string, or getString is called on a
	// null bundle.
	Bundle bundle =	this.getIntent().getExtras();
	deptName = bundle.getString("name");
		// Every lifecycle method and the request below use cf, so it has to be created before any
		// message is sent.
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicHourRestListActivityID, CommandPool.shutienHospitalID);
		
		// Ask the service for the clinic rest list
		cf.sendMessageToService(CommandPool.getClinicHourRestListData);
	((Button) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
		base = (LinearLayout)findViewById(R.id.Layoutmain);
		statusShower= ProgressDialog.show(this, "停代診資訊", "查詢停代診資訊中", true, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
				
			}
		});
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		adview = new ADView(OnLineBookingDoctorRest.this);
		FrameLayout adfl = (FrameLayout) findViewById(R.id.adlayout);
		adfl.addView(adview);
	
	}
	/**
	 * Rebuilds the list from scratch: it clears base, filters allDataList by deptName and adds one
	 * vertical card per match. Each card has a header row with two image-backed labels for the
	 * department and the doctor, then a date strip and a separator image.
	 */
	private void addNewItem()
	{
		
		ArrayList<ClinichRestHourList> ourDeptOList = new ArrayList<ClinichRestHourList>();
		base.removeAllViews();
		for(int i = 0 ;i < allDataList.size();i++)
		{
			if(allDataList.get(i).getDeptName().equals(deptName)){
			ourDeptOList.add(allDataList.get(i));
			}
			
		}
		// fullWrap centres most views horizontally; fullWrap2 centres the clock icon vertically in
		// its row.
		LinearLayout.LayoutParams fullWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		fullWrap.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams fullWrap2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		fullWrap2.gravity = Gravity.CENTER_VERTICAL;
		// With no matching entry a single centred message is shown, and the card loop below runs
		// zero times.
		if(ourDeptOList.size()==0){
		TextView tv = new TextView(this);
		tv.setText("目前門診沒有休診資訊！！");
		tv.setLayoutParams(fullWrap);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(20f);
		tv.setGravity(Gravity.CENTER);
		base.addView(tv);
		}
		for(int i = 0 ; i < ourDeptOList.size();i++)
		{
			ClinichRestHourList cur = ourDeptOList.get(i);
			
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(fullWrap);
			base.addView(ll);
			LinearLayout ll2 = new LinearLayout(this);
			ll2.setOrientation(LinearLayout.HORIZONTAL);
			ll2.setLayoutParams(fullWrap);
			ll2.setPadding(0, 5, 0, 5);
			ll.addView(ll2);
			FrameLayout fl = new FrameLayout(this);
			fl.setLayoutParams(fullWrap);
			ll2.addView(fl);
	
			ImageView im2 = new ImageView(this);
			im2.setImageResource(R.mipmap.search01);
			im2.setLayoutParams(fullWrap);
			fl.addView(im2);
			
			TextView mytv = new TextView(this);
			// A FrameLayout stacks its children, so sizing the label to the image's intrinsic size
			// lays the text exactly over the picture.
			mytv.setLayoutParams(new ViewGroup.LayoutParams(
					im2.getDrawable().getIntrinsicWidth(),
					im2.getDrawable().getIntrinsicHeight()));
			mytv.setGravity(Gravity.CENTER);
			mytv.setTextColor(Color.WHITE);
				mytv.setTextSize(16f);
				mytv.setText(cur.getDeptName());
			
			
			
			
			
			mytv.setTypeface(null,Typeface.BOLD);
			fl.addView(mytv);
			
			FrameLayout fl2 = new FrameLayout(this);
			fl2.setLayoutParams(fullWrap);
			fl2.setPadding(3,0,0,0);
			ll2.addView(fl2);
			
			ImageView im3 = new ImageView(this);
			
			im3.setImageResource(R.mipmap.search02);
			im3.setLayoutParams(fullWrap);
			fl2.addView(im3);
			TextView mytv3 = new TextView(this);
			mytv3.setLayoutParams(new ViewGroup.LayoutParams(
					im3.getDrawable().getIntrinsicWidth(),
					im3.getDrawable().getIntrinsicHeight()));
			mytv3.setGravity(Gravity.CENTER);
			mytv3.setTextColor(Color.WHITE);
			mytv3.setText(cur.getRestDocName()+" 醫師");
			mytv3.setTypeface(null,Typeface.BOLD);
			mytv3.setTextSize(16f);
			fl2.addView(mytv3);
			FrameLayout fl3 = new FrameLayout(this);
			fl3.setLayoutParams(fullWrap);
			ll.addView(fl3);
			ImageView im = new ImageView(this);
			// The date strip background depends on text length: a 20-character date uses search05,
			// while one of 16 characters or fewer uses search03.
			if(cur.getDate().length()>16)
			{
				im.setImageResource(R.mipmap.search05);
			}else
			{
				im.setImageResource(R.mipmap.search03);
			}
			
			im.setLayoutParams(fullWrap);
			fl3.addView(im);
			LinearLayout ll3 = new LinearLayout(this);
			ll3.setOrientation(LinearLayout.HORIZONTAL);
			// Sized to the strip image so that the clock and the time text sit on top of it inside
			// the same frame.
			ll3.setLayoutParams(new ViewGroup.LayoutParams(
					im.getDrawable().getIntrinsicWidth(),
					im.getDrawable().getIntrinsicHeight()));
			fl3.addView(ll3);
			ImageView clock = new ImageView(this);
			clock.setImageResource(R.mipmap.search06);
			clock.setLayoutParams(fullWrap2);
			clock.setPadding(0,0,4,0);
			ll3.addView(clock);
			TextView myTime = new TextView(this);
			// The width is the strip width minus the clock width minus 5 px, so a 300 px strip
			// with a 40 px clock gives a 255 px label.
			myTime.setLayoutParams(new ViewGroup.LayoutParams(
					im.getDrawable().getIntrinsicWidth()-clock.getDrawable().getIntrinsicWidth()-5,
					im.getDrawable().getIntrinsicHeight()));
			myTime.setGravity(Gravity.CENTER_VERTICAL);
			myTime.setTextColor(Color.WHITE);
			if(cur.getDate().indexOf("星期")>-1)
			{
				myTime.setText(cur.getDate());
					
			}else{
				myTime.setText(cur.getDate());
			}
			
			myTime.setTypeface(null,Typeface.BOLD);
			myTime.setTextSize(16f);
			ll3.addView(myTime);
			ImageView seg = new ImageView(this);
			seg.setImageResource(R.mipmap.search04);
			seg.setLayoutParams(fullWrap);
			seg.setPadding(0, 3, 0, 5);
			ll.addView(seg);
			
		}
		
		// The check is needed because a cancel may already have dismissed the dialog before the
		// data arrived.
		if (statusShower.isShowing()) {
			statusShower.dismiss();
		}
	}
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}

	public void adWhirlGeneric()
	{
	}
	
	

}
