/*
 * Lets the user pick a visit date and then a session and doctor for one department, then sends a
 * first booking request and moves to the data-input screen when it succeeds. onCreate asks the
 * service for the clinic list, and callBackfunctionRegisterClinicList fills clinicHourLists from
 * stored JSON, keeping only that department's items. getDate and showDate then set step1, and
 * getDayClinicHour sorts that day's items into session buckets that getDoctor's dialog reads. The
 * confirm button and callBackFunction then use nowSelectItem, step1 and step2. isReady makes the
 * date come before the doctor, and both come before confirm.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.remind.RemindHelper;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OnLineBookingSetupV2 extends CommonFunctionCallBackActivity {

	final Context context = this;
	private CommonFunction cf;
	RemindHelper remindHelper;
	/**
	 * Active items of the selected department only, refilled on every clinic-list callback; the
	 * date list and the session buckets are both derived from it.
	 */
	private ArrayList<ClinichRegisterItem> clinicHourLists;
	/**
	 * Nine lists under keys i*10+j for i and j in 0..2 (0, 1, 2, 10, 11, 12, 20, 21, 22). They are
	 * created once in onCreate so get(key) never returns null; only keys 0, 10 and 20 are filled,
	 * by getDayClinicHour.
	 */
	private HashMap<Integer, ArrayList<ClinichRegisterItem>> clinicHourListByWeekDay;
	public ProgressDialog statusShower = null;
	/**
	 * 0 -> 年 1 -> 月 2 -> 日 3 -> 星期
	 */
	int step1[] = new int[] { 0, 0, 0, 0 };
	/**
	 * 0 -> 時段 1 -> 科別 2 -> 醫生
	 */
	int step2[] = new int[] { 0, 0, 0 };
	int step3[] = new int[] { 0, 0 };
	/**
	 * Index 0 becomes 1 once a date is chosen and index 1 once a doctor is chosen; confirm needs
	 * both to be 1.
	 */
	int isReady[] = new int[] { 0, 0, 0 };
	int id = 0;
	/**
	 * The item behind the last doctor choice; confirm and the step-1 callback read it, so it must
	 * be set before either runs.
	 */
	ClinichRegisterItem nowSelectItem;
	private ApplicationShare share;
	int deptIndex = 0;
	String[] items;
	String remindString, backDocName;
	private ArrayList<String> backResult;
	int roomNO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cancel Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinebookingsetupv2);
		share = ((ApplicationShare) this.getApplication());
		cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
				CommandPool.HospitalRegisterBookingClinicRegisterActivityID, CommandPool.shutienHospitalID);
		clinicHourListByWeekDay = new HashMap<Integer, ArrayList<ClinichRegisterItem>>();
		clinicHourLists = new ArrayList<ClinichRegisterItem>();
		// The department index picks an entry of CommandPool.ShutienDeptList; its second
		// comma-separated field is the department name used for filtering.
		deptIndex = getIntent().getExtras().getInt("type");
		remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context,
				"RemindPlst");
		statusShower = ProgressDialog.show(
				OnLineBookingSetupV2.this,
				"線上掛號",
				"等待最新可掛號時刻表",
				true,
				true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						OnLineBookingSetupV2.this.cancel(true);
					}
				});
		statusShower.setCanceledOnTouchOutside(false);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				ArrayList<ClinichRegisterItem> list = new ArrayList<ClinichRegisterItem>();
				clinicHourListByWeekDay.put((i * 10) + j, list);
			}
		}
		// The reply arrives asynchronously in callBackfunctionRegisterClinicList, which fills
		// clinicHourLists and closes the wait dialog.
		cf.sendMessageToService(CommandPool.getRegisterClinicList);

		int[] ids = { R.id.step1, R.id.step2, R.id.sure, R.id.cancel, R.id.ret };
		for (int i = 0; i < ids.length; i++) {
			((ImageButton) this.findViewById(ids[i]))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The action comes from each button's tag, not from its id; unknown
							// tags fall through to the case that returns to the menu.
							int id = Integer.valueOf(v.getTag().toString());
							switch (id) {
							case 0:
								getDate(((ImageButton) v));
								break;
							case 1:
								if (isReady[0] == 1) {
									getDoctor(((ImageButton) v));
								} else {
									ShowAlertDialog(1);
								}
								break;
							default:
							case 2:
							case 3:
								OnLineBookingSetupV2.this.backToMenu();
								break;
							case 4:
								// Confirm does nothing unless both a date and a doctor are chosen.
								// The URL pads the department to four digits (7 becomes 0007) and
								// adds 1 to sWeek.
								if (isReady[0] + isReady[1] == 2) {
									String uriString = String
											.format("https://webreg.hospital.example/reg.aspx?doctor=%s&dept=%04d&week=%d&time=%d&room=%d",
													nowSelectItem.sDOCT,
													nowSelectItem.sDept,
													nowSelectItem.sWeek + 1,
													nowSelectItem.sVIST,
													nowSelectItem.sRMNO);
									statusShower = ProgressDialog.show(
											OnLineBookingSetupV2.this,
											"預約掛號",
											"資料準備中",
											true, true,
											new DialogInterface.OnCancelListener() {
												public void onCancel(
														DialogInterface dialog) {
													OnLineBookingSetupV2.this
															.cancel(true);
												}
											});
									Bundle data = new Bundle();
									data.putString(
											CommandPool.onLineBookingURL,
											uriString);
									data.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBooking_Step1);

									// Para
									ArrayList<String> paraValue = new ArrayList<String>();
									// The date is sent separately as zero-padded year/month/day,
									// for example month 3 day 5 gives .../03/05.
									paraValue
											.add(String
													.format("%04d/%02d/%02d",
															nowSelectItem.sYear,
															nowSelectItem.sMonth,
															nowSelectItem.sDay));
									data.putStringArrayList(
											CommandPool.onLineBookingParaValue,
											paraValue);
									// The outcome returns through callBackFunction with a step-1
									// finish or error flag.
									cf.sendMessageToService(data);
								}
								break;
							case 5:
								backToMenu();
							}
						}
					});
		}
	}

	protected void cancel(boolean arg0) {
		statusShower.dismiss();
	}

	private void backToMenu() {
		Intent intent = new Intent();
		intent.setClass(OnLineBookingSetupV2.this, MainMenu.class);
		startActivity(intent);
		finish();
	}

	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	protected void onStop() {
		super.onStop();
		// The service is stopped here only when moving to another page; onPause sends the same
		// stop command every time.
		if (cf.isGoToNextPage()) {
			cf.sendMessageToService(CommandPool.stopService);
		}
		cf.stopLog();
	}

	protected void onResume() {
		super.onResume();
		cf.checkService();
		cf.startLog(CommandList.FlurryID);
	}

	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while a wait dialog is showing only closes the dialog. Otherwise back or home
		// returns to the main menu, and the key code is swapped for KEYCODE_0 so the superclass
		// does not also handle it as back.
		if (statusShower != null) {
			if (keyCode == KeyEvent.KEYCODE_BACK && statusShower.isShowing()) {
				statusShower.dismiss();
				cf.nslog("back");
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_HOME) {
				returnSelectPage();
				keyCode = KeyEvent.KEYCODE_0;
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_HOME) {
				returnSelectPage();
				keyCode = KeyEvent.KEYCODE_0;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	private void returnSelectPage() {
		Intent myIntent = new Intent();
		myIntent.setClass(OnLineBookingSetupV2.this, MainMenu.class);
		startActivity(myIntent);
		finish();
	}

	protected void getDate(final ImageButton imageButton) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		ArrayList<ClinichRegisterItem> typeArray = new ArrayList<ClinichRegisterItem>();
		// Items are reduced to one per calendar day using year*10000 + month*100 + day as the key;
		// year Y, month 3, day 5 gives Y*10000 + 305. The first item seen for a day supplies the
		// weekday label.
		for (int i = 0; i < clinicHourLists.size(); i++) {
			ClinichRegisterItem item = clinicHourLists.get(i);
			int type = (item.sYear * 10000) + (item.sMonth * 100)
					+ item.sDay;
			if (list.indexOf(type) == -1) {
				list.add(type);
				typeArray.add(item);
			}
		}
		items = new String[typeArray.size()];
		for (int j = 0; j < typeArray.size(); j++) {
			items[j] = String.format("%04d年%02d月%02d日 %s", typeArray.get(j)
					.getsYear(), typeArray.get(j).getsMonth(),
					typeArray.get(j).getsDay(), CommandPool.weekday[(typeArray
							.get(j).getsWeek() + 1)]);
		}
		// Zero-padded year, month and day make string order the same as date order. The index the
		// user taps refers to this sorted array, which showDate reads back.
		Arrays.sort(items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("請選擇看診日期");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				cf.nslog(String.valueOf(item));
				showDate(item);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDate(int item) {
		// Takes the text before the space, for example "YYYY年03月05日", and turns the three markers
		// into commas so the year, month and day parse as integers.
		String tmpYear = items[item].split(" ")[0].replace("年", ",")
				.replace("月", ",").replace("日", ",");
		for (int i = 0; i < 3; i++) {
			step1[i] = (Integer.parseInt(tmpYear.split(",")[i]));
		}
		// The month is stored zero-based to match Calendar.set; later comparisons subtract 1 from
		// sMonth, and display adds 1 back.
		step1[1]--;
		Calendar c = Calendar.getInstance();
		c.set(step1[0], step1[1], step1[2]);
		// DAY_OF_WEEK gives 1 (Sunday) to 7, which indexes CommandPool.weekday directly.
		step1[3] = c.get(Calendar.DAY_OF_WEEK);
		if (step1[3] < 0) {
			step1[3] = 7;
		}
		ImageButton ib = (ImageButton) OnLineBookingSetupV2.this
				.findViewById(R.id.step1);
		ib.setBackgroundResource(R.drawable.set010200);
		TextView tv = (TextView) findViewById(R.id.step1Text);
		tv.setTextColor(Color.WHITE);
		tv.setText(step1[0] + "年" + (step1[1] + 1) + "月" + step1[2] + "日"
				+ CommandPool.weekday[step1[3]]);
		isReady[0] = 1;
		// Choosing a new date always rebuilds the session buckets and clears any earlier doctor
		// choice.
		getDayClinicHour();
	}

	private void getDayClinicHour() {
		String nowSelectDept = CommandPool.ShutienDeptList(context)[deptIndex]
				.split(",")[1];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// All nine buckets are emptied so that items from a previous date do not remain.
				clinicHourListByWeekDay.get((i * 10) + j).clear();
			}
		}
		Boolean haveTask = false;
		for (int i = 0; i < clinicHourLists.size(); i++) {
			ClinichRegisterItem item = clinicHourLists.get(i);
			if (item.sDay == step1[2] && item.sMonth - 1 == step1[1]
					&& item.sYear == step1[0]) {
				cf.nslog(String.format("%d,%d-%d,%s", item.sWeek, item.sMonth,
						item.sDay, item.docName));
				// sVIST 1, 2 or 3 goes to key 0, 10 or 20; getDoctor reads the same key as
				// timeIndex*10.
				int type = (item.sVIST - 1) * 10;
				clinicHourListByWeekDay.get(type).add(item);
				haveTask = true;
			}
		}
		if (haveTask) {
			ImageButton ib = (ImageButton) findViewById(R.id.step2);
			ib.setBackgroundResource(R.drawable.set020100);
			TextView tv = (TextView) findViewById(R.id.step2Text);
			tv.setTextColor(Color.WHITE);
			tv.setText("");
			// A new date means the old session and doctor indexes may not exist, so step2 goes
			// back to zeros and the doctor must be chosen again.
			isReady[1] = 0;
			for (int i = 0; i < step2.length; i++) {
				step2[i] = 0;
			}
		} else {
			// The doctor chosen for the earlier date does not hold for this one.
			isReady[1] = 0;
			ShowAlertDialog(3);
		}
	}

	/**
	 * Alert Dialog -> 0 <- 日期有誤 1 <- 選擇順序有誤 2 <- 目前尚未取得門診時間 3 <- 該時段無醫生看診 4 <- 時間過期
	 * 6 <- 掛號失敗
	 */
	private void ShowAlertDialog(int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (type) {
		case 0:
			builder.setTitle("日期錯誤");
			builder.setMessage("選擇時間已過，請重新選擇");
			break;
		case 1:
			builder.setTitle("順序錯誤");
			builder.setMessage("請先選擇看診日期");
			break;
		case 2:
			builder.setTitle("請稍候");
			builder.setMessage("目前尚未取得門診表，請稍候再試");
			break;
		case 3:
			builder.setTitle("門診時間錯誤");
			builder.setMessage("該時段無醫生門診資訊，請重新填寫");
			break;
		case 4:
			builder.setTitle("日期錯誤");
			builder.setMessage("選擇提示時間過久，請重新選擇");
			break;
		case 5:
			builder.setTitle("傳輸錯誤");
			builder.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
			break;
		case 6:
			builder.setTitle("掛號失敗");
			// Type 6 reads backResult.get(0), so it may only be shown once backResult holds at
			// least one entry.
			builder.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
			break;
		case 7:
			builder.setTitle("日期錯誤");
			builder.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
			break;
		case 8:
			builder.setTitle("掛號失敗");
			builder.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-20000000~9服務檯查詢");
			break;
		default:
			break;
		}
		builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void getDoctor(ImageButton imageButton) {
		OnLineBookingSelectDoctorDialog.OnSelectDoctorDialogListener backListener = new OnLineBookingSelectDoctorDialog.OnSelectDoctorDialogListener() {
			// The doctor index refers to the bucket at key timeIndex*10. An empty bucket shows
			// alert 3 and leaves the earlier choice and isReady[1] unchanged.
			public void backValue(int timeIndex, int dept, int doctor) {
				ArrayList<ClinichRegisterItem> currentClinicList = clinicHourListByWeekDay
						.get(timeIndex * 10);
				cf.nslog("This is back" + timeIndex + dept + doctor);
				if (currentClinicList.size() > 0) {
					imageButton.setBackgroundResource(R.drawable.set020200);// Btn
																			// select
																			// OK
					TextView tv = (TextView) findViewById(R.id.step2Text);//
																			// Text
					tv.setTextColor(Color.WHITE);
					tv.setText(CommandPool.timeList[timeIndex]
							+ "診 "
							+ currentClinicList.get(doctor).getDocName()
							+ " 醫師");
					// 科別 + 醫師
					remindString = CommandPool
							.ShutienDeptList(context)[deptIndex].split(",")[1]
							+ currentClinicList.get(doctor).getDocName();
					backDocName = currentClinicList.get(doctor).getDocName()
							+ "," + currentClinicList.get(doctor).getsDOCT();
					roomNO = currentClinicList.get(doctor).getsRMNO();
					nowSelectItem = currentClinicList.get(doctor);
					// These indexes become the dialog's starting selection the next time it opens,
					// and they are also sent on after step 1.
					step2[0] = timeIndex;
					step2[1] = deptIndex;
					step2[2] = doctor;
					isReady[1] = 1;
				} else {
					ShowAlertDialog(3);
				}
			}
		};
		// The dialog opens on the previous step2 selection and reads the same bucket map, so both
		// sides must use the key*10 layout.
		OnLineBookingSelectDoctorDialog osp = new OnLineBookingSelectDoctorDialog(
				OnLineBookingSetupV2.this, backListener, step2[0], step2[1],
				step2[2],
				CommandPool.ShutienDeptList(context)[deptIndex].split(",")[1]);
		osp.setClinicHourLists(clinicHourListByWeekDay);
		osp.initDocName();
		osp.show();
	}

	@Override
	public void callBackfunctionRegisterClinicList(
			ArrayList<ClinichRegisterItem> backValue, int Year, int month,
			int Day, int visitType) {
		super.callBackfunctionRegisterClinicList(backValue, Year, month, Day,
				visitType);
		String nowSelectDept = CommandPool.ShutienDeptList(context)[deptIndex]
				.split(",")[1];
		// The list is read from the "booking" preferences entry rather than from backValue. If the
		// entry is missing, the default text "null" is not a JSON array, the JSONException is
		// caught, and the list stays empty.
		SharedPreferences setting = this.getSharedPreferences("booking",
				MODE_PRIVATE);
		JSONTokener jsonTokener = new JSONTokener(setting.getString("booking",
				"null"));
		try {
			clinicHourLists.clear();
			JSONArray Report = new JSONArray(jsonTokener);
			for (int i = 0; i < Report.length(); i++) {
				ClinichRegisterItem item = new ClinichRegisterItem(
						(JSONObject) Report.get(i));
				// Only items with status true and a department name equal to the selected one are
				// kept.
				if (item.status == true
						&& nowSelectDept.equals(item.sDEPTNAME)) {
					clinicHourLists.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (statusShower.isShowing())
			statusShower.dismiss();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		if (cf != null) cf.nslog("Get restart message");
		returnSelectPage();
	}

	@Override
	public void callBackFunction(int IntentFlag) {
		super.callBackFunction(IntentFlag);
		if (statusShower.isShowing()) {
			statusShower.dismiss();
		}
		// The wait dialog is closed before handling any flag, so a failure still ends the waiting
		// state.
		switch (IntentFlag) {
		case CommandPool.isGetStartOnlineBookingStep1_Finish:
			String backStr = String
					.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為",
							step1[1] + 1, step1[2],
							CommandPool.timeList[step2[0]], nowSelectItem.docName);
			StringBuilder sb = new StringBuilder();
			// Builds seven comma-terminated integers: year, zero-based month, day, weekday, then
			// session, department and doctor indexes. After them come four colon-led parts:
			// remindString, the reminder text, "name,doctor code" and the room number. For
			// example: "Y,2,5,4,1,0,3,:...:...:name,code:12".
			for (int i = 0; i < 4; i++) {
				// YYYY/MM/DD/W
				sb.append(step1[i]).append(",");
			}
			for (int i = 0; i < 3; i++) {
				// TP/DEP/DOC
				sb.append(step2[i]).append(",");
			}
			sb.append(":").append(remindString);
			sb.append(":").append(backStr);
			sb.append(":").append(backDocName);
			sb.append(":").append(roomNO);

			Intent myIntent = new Intent();
			myIntent.setClass(OnLineBookingSetupV2.this,
					OnLineBookingSetupDataInputV2.class);
			myIntent.putExtra(CommandPool.onLineBookingParaValue, sb.toString());
			myIntent.putExtra(CommandPool.onLineBookingStep1Result, nowSelectItem);
			startActivity(myIntent);
			// This screen finishes after handing off, so returning leads back to whatever started
			// it rather than to this screen.
			finish();
			break;
		case CommandPool.isGetStartOnlineBookingStep1_Error:
			ShowAlertDialog(7);
			break;
		case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
			ShowAlertDialog(7);
			break;
		default:
			cf.nslog("Yes Got It");
		}
	}

	@Override
	public void callBackFunctionNewsList(String news) {
		super.callBackFunctionNewsList(news);
	}

	protected void getNewDate() {

	}
}
