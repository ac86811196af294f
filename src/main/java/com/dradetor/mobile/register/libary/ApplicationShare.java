/*
 * Keeps process-wide objects for the app: a logging helper, an FCMHelper, a department list and a
 * GetMemoList whose fetch starts when the process is created. showPopupMessage shows the startup
 * or booking notice from that memo list in a dialog, at most once per type, because each flag
 * starts true and is cleared on the first request; the setters can re-arm them. Activities record
 * themselves through setCurrentActivity.
 */
package com.dradetor.mobile.register.libary;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.dradetor.mobile.hospital.shutien.Library.Common.FCMHelper;
import com.dradetor.mobile.register.libary.data.DeptItem;
import com.dradetor.mobile.register.libary.shutien.GetMemoList;

import java.util.ArrayList;

public class ApplicationShare extends Application implements
		GetInternetDataCallBack {
	private CommonFunctionCallBackActivity currentActivity;
	public CommonFunction cf;
	public ArrayList<DeptItem> deptList;
	public FCMHelper fcmHelper;

	private GetMemoList getMemoList;
	private boolean isShowBooking = true;
	private boolean isShowStartUP = true;
	@Override
	public void onCreate() {
		super.onCreate();
		cf = new CommonFunction(getClass().getSimpleName(), this);
		fcmHelper = new FCMHelper(this);
		if (getMemoList == null) {
			getMemoList = new GetMemoList(this);
		}
		getMemoList.startToGetMemoList();
	}

	/**
	 * Empty body: results reported through this callback are ignored here.
	 */
	@Override
	public void getMessageFromSubClass(int resultID) {
	}
	/**
	 * 顯示啟動(0)或預約(1)的特別通知，每種只顯示一次
	 */
	public void showPopupMessage(Context ctx, int messageType) {
		// The flag is cleared before the message is checked, so a null or short message still uses
		// up that type's one showing; any messageType other than 0 or 1 leaves msg null and shows
		// nothing.
		String msg = null;
		switch (messageType) {
		case 0 :
			if(isShowStartUP){
				isShowStartUP = false;
				msg = getMemoList.getStartupMessage();
			}
			break;
		case 1 :
			if(isShowBooking){
				isShowBooking = false;
				msg = getMemoList.getBookingMessage();
			}
			break;
		}
		// Text of four characters or fewer is treated as no notice.
		if(msg != null && msg.length() >4){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle("特別通知");
			builder.setMessage(msg);
			// The listener does nothing, so the button only closes the dialog.
			builder.setNeutralButton("確定", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		cf.nslog("on terminate");
		getMemoList = null;
	}
	public CommonFunctionCallBackActivity getCurrentActivity() {
		return currentActivity;
	}
	public void setCurrentActivity(CommonFunctionCallBackActivity currentActivity) {
		this.currentActivity = currentActivity;
	}
	public GetMemoList getGetMemoList() {
		return getMemoList;
	}
	public boolean isShowBooking() {
		return isShowBooking;
	}
	public void setShowBooking(boolean isShowBooking) {
		this.isShowBooking = isShowBooking;
	}
	public boolean isShowStartUP() {
		return isShowStartUP;
	}
	public void setShowStartUP(boolean isShowStartUP) {
		this.isShowStartUP = isShowStartUP;
	}
	
}
