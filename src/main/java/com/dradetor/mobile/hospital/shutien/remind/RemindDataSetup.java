/*
 * Walks the user through three steps to set a clinic reminder: a visit date, a clinic session,
 * then a registration number and a remind number. On start it shows a cancelable progress dialog
 * and requests the clinic list; the list arrives through callBackfunctionRegisterClinicList into
 * bookingList. Choosing a date filters bookingList into clinicHourLists, and the session dialog
 * picks nowSelectItem from that filtered list. The isReady flags gate the steps: a session can
 * only be picked after a date, and confirming needs all three flags set before the item goes to
 * RemindHelper and the screen returns to RemindDataList.
 */
package com.dradetor.mobile.hospital.shutien.remind;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.AboutTimeClass;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class RemindDataSetup extends CommonFunctionCallBackActivity{
	private CommonFunction cf;
	private ApplicationShare share;
	private RemindHelper remindHelper;
	private ArrayList<ClinichRegisterItem>clinicHourLists;//可有選擇的門診時間表
	private ArrayList<ClinichRegisterItem>bookingList;//可預約的門診時間表
	private ArrayList<String>doctorList;
	private ClinichRegisterItem nowSelectItem;//最終選擇的資訊
	private String[]items;
	private RelativeLayout base;
	private String registerNO,pushID,maxDate;
	private ArrayList<String>backResult;
	/**
	 * Holds the chosen year, the 0-based Calendar month, the day of month and DAY_OF_WEEK minus
	 * one (0 for Sunday to 6 for Saturday); step1[0] stays 0 until a date is picked.
	 */
	int[] step1 ={0,0,0,0};
	int[] step2 ={0,0,0};
	/**
	 * Holds the registration number and the remind number from SelectNoDialog, in the order they
	 * are shown and stored on confirm.
	 */
	int[] step3 ={0,0};
	String remindString,backDocName;
	/**
	 * One completion flag per step (date, session, numbers); confirm sums them and needs exactly
	 * 3.
	 */
	int[] isReady = {0,0,0};	
	int id =0;
	int roomNO;

	final Context context = this;
	public ProgressDialog statusShower = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//必需在setContentView之前才可隱藏ActionBar
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remindsetup);
		cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterRemindSetupActivityID,CommandPool.shutienHospitalID);
		share=(ApplicationShare)getApplication();
		clinicHourLists = new ArrayList<ClinichRegisterItem>();
		bookingList = new ArrayList<ClinichRegisterItem>();
		remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context,"RemindPlst");
		
		// The dialog is cancelable, so cancelling it or pressing back runs cancel(true), which
		// dismisses it and leaves for the reminder list; a successful clinic-list callback
		// dismisses it instead.
		statusShower=ProgressDialog.show(this, "提醒設定", "等待最新可掛號時刻表", true, true, new DialogInterface.OnCancelListener() {//按下取消鈕或是按返回鈕都會執行
			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
			}
		});
		
		cf.sendMessageToService(CommandPool.getRegisterClinicList);
		
		int[] stepButtonID = {R.id.step1,R.id.step2,R.id.step3,R.id.ret};
		int[] actionButtonID = {R.id.sure,R.id.cancel};

		// Every step and action button shares functionButtom, which branches on each view's
		// numeric tag rather than on its id.
		for(int i=0;i<stepButtonID.length;i++){
			ImageButton ib=(ImageButton)findViewById(stepButtonID[i]);
			ib.setOnClickListener(functionButtom);
		}
		for(int i=0;i<actionButtonID.length;i++){
			ImageButton ib=(ImageButton)findViewById(actionButtonID[i]);
			ib.setOnClickListener(functionButtom);	
			if(i==2){
				ib.setSelected(true);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Leaving through returnSelectPage or backToMenu sets the go-to-next-page flag first, so
		// stopService is skipped only on those planned exits.
		if(!cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		cf.stopLog();
	}
	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
		cf.startLog(CommandList.FlurryID);	
	}
	@Override
	protected void onPause() {
		// onPause sends stopService every time, unlike onStop, and onResume calls checkService
		// again.
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
		
	}

	@SuppressWarnings("deprecation")
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog is showing, back only dismisses it; otherwise back or home
		// leaves for the reminder list.
		if(statusShower!=null){
			if (keyCode==event.KEYCODE_BACK && statusShower.isShowing()){ 
				statusShower.dismiss();
				cf.nslog("back");
			}
			else if (keyCode==event.KEYCODE_BACK ||keyCode==event.KEYCODE_HOME)
			{
				returnSelectPage();	//返回選單;
				// Swapping the key code to KEYCODE_0 stops the superclass from handling back
				// itself after this method has already navigated and finished.
				keyCode=event.KEYCODE_0;  	
			}
		}
		else if (keyCode==event.KEYCODE_BACK ||keyCode==event.KEYCODE_HOME)
		{
			returnSelectPage();	//返回選單;
			keyCode=event.KEYCODE_0;  	
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Same destination as backToMenu; both set the next-page flag before finish so onStop does not
	 * stop the service.
	 */
	private void returnSelectPage(){
		Intent intent = new Intent();
		intent.setClass(this, RemindDataList.class);
		startActivity(intent);
		cf.setGoToNextPage(true);
		finish();
	}
	//按鍵設定
	private View.OnClickListener functionButtom = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must be a numeric string; a missing or non-numeric tag throws here. Tags
			// other than 0, 1, 2 and 4 fall to the default branch and leave the screen.
			int id = Integer.valueOf(v.getTag().toString());
			switch(id){
			case 0:
				getDate((ImageButton)v);//選日期
				break;
			case 1:
				// Step 2 depends on step 1 because clinicHourLists is only filled when a date is
				// chosen.
				if(isReady[0]==1)
					getDoctorType1((ImageButton)v);//選時段
				else
					ShowAlertDialog(1);//請先選日期
				break;
			case 2:
				getNO((ImageButton)v);//輸入掛號與提醒號碼
				break;
			case 4://確認
				// For example isReady {1,1,0} sums to 2, so the "all fields required" alert shows
				// instead of saving.
				int temp=0;
				for(int i=0;i<isReady.length;i++)
					temp+=isReady[i];
				if(temp==3){
					nowSelectItem.setRegisterNo(step3[0]);
					nowSelectItem.setRemindNo(step3[1]);
					nowSelectItem.setTokenString(pushID);
					remindHelper.remindListAdd(nowSelectItem);
					returnSelectPage();
				}else
					showInputNullAlertDialog();
				break;
			default://回主選單
				backToMenu();
				break;
			}
		}
	};
	//返回上一頁
	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			returnSelectPage();
		}
	};
	private void showInputNullAlertDialog(){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		ad.setTitle("輸入錯誤");
		ad.setMessage("各選項都不可空白，不便之處還請見諒，謝謝");
		ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			@Override	
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
		
	}
	
	/**
	 * The boolean argument is ignored; this always dismisses the progress dialog and returns to
	 * the list.
	 */
	protected void cancel(boolean b) {
		statusShower.dismiss();
		backToMenu();
	}
	private void backToMenu(){
		Intent intent = new Intent();
		intent.setClass(this, RemindDataList.class);
		cf.setGoToNextPage(true);
		startActivity(intent);
		finish();
	}
	
	// 選日期---------
	protected void getDate(final ImageButton button) {
		final Calendar today = Calendar.getInstance(Locale.TAIWAN);
		Calendar day = Calendar.getInstance(Locale.TAIWAN);
		Date date = new Date();
		today.setTime(date);
		// step1 keeps a 0-based month, so one is added before parsing with the 1-based yyyy-MM-dd
		// pattern.
		if(step1[0]>0){
			String selectDay = ""+step1[0]+"-"+(step1[1]+1)+"-"+step1[2];			
			SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd");
			try {
				day.setTime(fd.parse(selectDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else
			day.setTime(date);
			int year = day.get(Calendar.YEAR);
			int month = day.get(Calendar.MONTH);
			int dayOfMonth = day.get(Calendar.DATE);
		
		DatePickerDialog dateDailog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int month, int dayOfMonth) {
					Calendar selectDay = Calendar.getInstance();
					selectDay.set(year, month, dayOfMonth);
					// today is captured when the picker opens, and selectDay takes the current
					// time of day at the moment of selection, so picking today's date passes and
					// only earlier dates are rejected.
					if(today.after(selectDay)){										//比今天早才會(時間比較)
						ShowAlertDialog(0);
					}else{
							int now = selectDay.get(Calendar.DAY_OF_WEEK)-1;			//取得星期幾
							long diff = selectDay.getTimeInMillis() - today.getTimeInMillis();//選的時間減去現在的時間
							// Integer division truncates to whole days: a date 60 days ahead gives
							// 60 and is accepted, 61 days gives 61 and is rejected.
							diff = diff / 1000 / 60 / 60 / 24;
							if(diff>60){ 	//如果天差太多
								ShowAlertDialog(4);
								return ;
							}
							button.setBackgroundResource(R.drawable.set010200);
							TextView tv =(TextView)findViewById(R.id.step1Text);
							tv.setTextColor(Color.WHITE);
							tv.setText(year+"年"+(month+1)+"月"+dayOfMonth+"日"+ 
									   CommandPool.weekday[selectDay.get(Calendar.DAY_OF_WEEK)]);
							step1[0] = year;
							step1[1] = month;//取得進來的月份
							step1[2] = dayOfMonth;
							step1[3] = selectDay.get(Calendar.DAY_OF_WEEK)-1;
							if(step1[3]<0)
								step1[3] =7;
							// The date flag is set before the clinic list is checked, so it stays
							// set even when the list has not arrived yet.
							isReady[0]=1;
							
							// 日期選擇後要去抓使用者該日當天門診表!!
							int dayOfWeek = selectDay.get(Calendar.DAY_OF_WEEK)-1;
							// A null or empty list means the clinic data is not ready; another
							// request goes out and the user is asked to try again.
							if(bookingList==null){
								cf.sendMessageToService(CommandPool.getRemindListData);
								ShowAlertDialog(2);//目前尚未取得門診表，請稍候再試
							}
							else if(bookingList.isEmpty()){//沒資料
								cf.sendMessageToService(CommandPool.getRemindListData);
								ShowAlertDialog(2);//目前尚未取得門診表，請稍候再試
							}else{
								getDayClinicHour(year, (month+1), dayOfMonth);
							}
						}
					}
				}, year, month, dayOfMonth);
		dateDailog.show();
	}
	
	/**
	 * Takes a 1-based month and keeps only sessions on that date whose visit slot is at or after
	 * the one returned for the current time, then sorts them and clears any previous session
	 * choice.
	 */
	private void getDayClinicHour(int year,int month,int dayOfMonth) {//檢查使用者輸入日期
		
		int sDay = AboutTimeClass.getRemindNowDayTime(year,month,dayOfMonth);
		Boolean check=false;//判斷有無資料
		clinicHourLists.clear();
		for(int i=0;i<bookingList.size();i++) {
			ClinichRegisterItem item=bookingList.get(i);
			if(item.getsYear()==year&&item.getsMonth()==month
					&& item.getsDay()==dayOfMonth&&item.getsVIST()>=sDay+1) { // sDay is a 0-based slot, sVIST 1-based
				check=true;
				clinicHourLists.add(item);
			}
		}
		if(check) {
			// Compares department, visit number and doctor name joined into one string, so order
			// is by department first and then by the rest as text.
			Collections.sort(clinicHourLists,new Comparator<ClinichRegisterItem>() {

				@Override
				public int compare(ClinichRegisterItem arg0, ClinichRegisterItem arg1) {
					String str1 = String.format("%s%d%s",arg0.getsDept(),arg0.getsVIST(),arg0.getDocName());
					String str2 = String.format("%s%d%s",arg1.getsDept(),arg1.getsVIST(),arg1.getDocName());
					return str1.compareTo(str2);
				}});
			ImageButton step2 = (ImageButton)findViewById(R.id.step2);
			step2.setBackgroundResource(R.drawable.set020100);
			TextView step2Text = (TextView)findViewById(R.id.step2Text);
			step2Text.setTextColor(Color.WHITE);
			step2Text.setText("");
			// A new date resets step 2, so a session picked for an earlier date cannot be
			// confirmed against it.
			isReady[1]=0;
		}else {
			// With no session left that day, the date flag is cleared so step 2 stays blocked
			// until another date is chosen.
			isReady[0]=0;
			ShowAlertDialog(3);
		}
	}
	/**
	 * Builds a one-button alert whose title and message are picked by id; an id with no case gives
	 * a dialog with only the button.
	 */
	private void ShowAlertDialog(int id){
		AlertDialog.Builder ad=new AlertDialog.Builder(this);
		switch (id) {
		case 0://時間已過
			ad.setTitle("日期錯誤");
			ad.setMessage("選擇時間已過，請重新選擇");
			break;
		case 1://請先選看診日期
			ad.setTitle("順序錯誤");
			ad.setMessage("請先選擇看診日期");
			break;
		case 2://尚未取得門診資料，
			ad.setTitle("請稍候");
			ad.setMessage("目前尚未取得門診表，請稍候再試");
			break;
		case 3://已經沒有可設定的門診
			ad.setTitle("門診時間錯誤");
			ad.setMessage("該日期已經沒有可以設定提醒的門診資訊，請重新填寫");
			break;
		case 4://相差60天
			ad.setTitle("日期錯誤");
			ad.setMessage("選擇提示時間過久，請重新選擇");
			break;
		case 5://目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。
			ad.setTitle("傳輸錯誤");
			ad.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
			break;
		case 6://錯誤訊息
			ad.setTitle("掛號失敗");
			ad.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
			break;
		case 7://無該科別的日期
			ad.setTitle("日期錯誤");
			ad.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
			break;
		case 8://掛號失敗
			ad.setTitle("掛號失敗");
			ad.setMessage("可能原因有\n1.開放預約號已滿,請掛現埸號.\n2.當診可預約時間已超過,請掛現埸號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-5550123~9服務檯查詢");
			break;
		case 9://欄位尚未輸入
			ad.setTitle("輸入錯誤");
			ad.setMessage("請詳細檢查是否有欄位尚未輸入");
			break;
		case 10://不接受當日門診掛號
			ad.setTitle("日期錯誤");
			ad.setMessage("不接受當日門診掛號，請重新選擇");
			break;
		case 11://發生不明錯誤，請稍候再試
			ad.setTitle("掛號失敗");
			ad.setMessage("發生不明錯誤，請稍候再試");
			break;
		case 12://不接受當日提醒設定
			ad.setTitle("日期錯誤");
			ad.setMessage("不接受當日提醒設定，請重新選擇");
			break;
		}
		ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			@Override	
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.show();
	}
	//選診次
	protected void getDoctorType1(final ImageButton button) {
		// items is built in clinicHourLists order, so the tapped index maps straight back to the
		// same item; getsVIST is 1-based, hence the minus one when indexing timeList.
		items = new String[clinicHourLists.size()];
		for(int i=0;i<clinicHourLists.size();i++){
			ClinichRegisterItem va=clinicHourLists.get(i);
			String dept = CommandPool.timeList[va.getsVIST()-1];
			items[i] = String.format("%s %s %s 醫師", va.getsDEPTNAME(),dept,va.getDocName());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("請選擇看診科別、時段與醫生");
		builder.setItems(items, new DialogInterface.OnClickListener(){
			@Override public void onClick(DialogInterface dialog, int which) {
				cf.nslog(String.valueOf(which));
				// The chosen item is kept as the object that confirm later fills with the numbers
				// and passes to remindListAdd.
				nowSelectItem = clinicHourLists.get(which);	//選過後顯示的內容
				cf.nslog(nowSelectItem.toString());
				TextView tv =(TextView)findViewById(R.id.step2Text);
				String dept = CommandPool.timeList[nowSelectItem.getsVIST()-1];
				tv.setText(String.format("%s %s 醫師", dept ,nowSelectItem.getDocName()));
				tv.setTextSize(18);
				ImageButton b= (ImageButton)findViewById(R.id.step2);
				b.setBackgroundResource(R.drawable.set020200);
				isReady[1]=1;
			}
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}
	@Override
	public void callBackFunctionRestart(){
		super.callBackFunctionRestart();
		if(cf!=null) cf.nslog("Get restart message");
		returnSelectPage();
	}   
	
	// 選號碼
	protected void getNO(final ImageButton button) {
		SelectNoDialog.OnSelectNoDialogListener listener
						= new SelectNoDialog.OnSelectNoDialogListener() {
			
			@Override
			public void backValue(int data1, int data2) {
				ImageButton b=button;
				b.setBackgroundResource(R.drawable.set040200);
				int[] stepID=new int[]{R.id.step3regist, R.id.step3remind};
				step3[0] = data1;
				step3[1] = data2;
				for(int i=0;i<stepID.length;i++){
					TextView tv=(TextView)findViewById(stepID[i]);
					tv.setTextColor(Color.WHITE);
					tv.setText(String.valueOf(step3[i]));
				}
				isReady[2] = 1;
			}
		};
		new SelectNoDialog(this, listener,step3[0],step3[1]).show();
	}
		
	

	/**
	 * Replaces bookingList with whatever list arrives, which getDate checks for null or empty
	 * before use, and closes the waiting dialog if it is still up.
	 */
	@Override
	public void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> cliList, int m, int y, int monthCount,
			int errorCode) {
		super.callBackfunctionRegisterClinicList(cliList, m, y, monthCount, errorCode);
		bookingList = cliList;
		if(statusShower.isShowing())
			statusShower.dismiss();
	}
}
