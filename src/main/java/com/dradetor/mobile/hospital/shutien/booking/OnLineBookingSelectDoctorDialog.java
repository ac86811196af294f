/*
 * Lets the user pick a clinic time slot and a doctor. Up and down buttons step the slot counter
 * pickup[0] and the doctor counter pickup[1], and each step refreshes both a body label and a
 * title label. Doctor names come from clinicHourLists, looked up by key (slot % 3) * 10. Callers
 * fill that map with setClinicHourLists and then call initDocName. OK passes the slot, a fixed 0
 * and the wrapped doctor index to OnSelectDoctorDialogListener and closes; cancel just closes.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;

import java.util.ArrayList;
import java.util.HashMap;

public class OnLineBookingSelectDoctorDialog extends Dialog implements
		View.OnClickListener {
	TextView[] text3;
	TextView[] title3;
	Button okButton;
	Button cancalButton;
	private OnSelectDoctorDialogListener onSelectDoctorDialogListener;
	private String deptName;
	/**
	 * Index 0 is the raw time step and index 1 the raw doctor step. Both may grow past the list
	 * sizes and are reduced with % wherever they are read.
	 */
	int[] pickup={0,0,0};
	private  HashMap<Integer,ArrayList<ClinichRegisterItem>> clinicHourLists;
	private View.OnClickListener timeUPonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A new slot selects a different doctor list, so the doctor label is recomputed with
			// the same doctor counter. For example, pickup[0] going from 2 to 3 moves from key 20
			// to key 0.
			pickup[0] += 1;
			text3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			title3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			text3[1].setText(getDocName());
			title3[1].setText(text3[1].getText());
		}
	};

	private View.OnClickListener timeDownonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pickup[0] -= 1;
			// Wraps below zero to the last timeList entry; display still applies % 3 to it.
			if (pickup[0] < 0) {
				pickup[0] = CommandPool.timeList.length - 1;
			}
			text3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			title3[0].setText(CommandPool.timeList[pickup[0] % 3]);
			text3[1].setText(getDocName());
			title3[1].setText(text3[1].getText());
		}
	};
	private View.OnClickListener docNameUPonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Left unbounded here because getDocName reduces it modulo the current list size.
			pickup[1] += 1;
			text3[1].setText(getDocName());
			title3[1].setText(getDocName());
		}
	};

	private View.OnClickListener docNameDownonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int size;
			
			pickup[1] -= 1;
			
			int index=pickup[0] % 3*10;
			ArrayList<ClinichRegisterItem> list=clinicHourLists.get(index);
			size =list.size();
			// An empty list resets the counter to 0 so it does not go negative. Otherwise stepping
			// below 0 wraps to the last doctor; for example, a size of 4 gives 3.
			if(size==0){
				pickup[1]=0;
			}
			if (pickup[1] < 0) {
				pickup[1] = size - 1;
			}

			text3[1].setText(getDocName());
			title3[1].setText(getDocName());
		}
	};

	public HashMap<Integer, ArrayList<ClinichRegisterItem>> getClinicHourLists() {
		return clinicHourLists;
	}

	public void setClinicHourLists(HashMap<Integer, ArrayList<ClinichRegisterItem>> clinicHourLists) {
		this.clinicHourLists = clinicHourLists;
		
	}

	/**
	 * Needed after setClinicHourLists, because the constructor leaves the doctor labels unset
	 * while the map is still empty.
	 */
	public void initDocName() {
		text3[1].setText(getDocName());
		title3[1].setText(text3[1].getText());
		
	}

	public OnLineBookingSelectDoctorDialog(Context context,OnSelectDoctorDialogListener onSelectDoctorDialogListener,int selectHour,int selectDoctorTime,int selectDoctorNo,String deptName) {
		super(context);
		  this.onSelectDoctorDialogListener=onSelectDoctorDialogListener;
		  this.deptName=deptName;
		  // The window feature has to be requested before setContentView, and setContentView must
		  // run before any findViewById lookup.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉標題
	      setContentView(R.layout.selectdoctor);
	      // The constructor keeps selectHour and selectDoctorNo as starting counters;
	      // selectDoctorTime is not stored.
	      pickup[0]=selectHour;
	      pickup[1]=selectDoctorNo;
		  clinicHourLists=new  HashMap<Integer,ArrayList<ClinichRegisterItem>>();

      
      Button text3UP = (Button)findViewById(R.id.timeUP);
      text3UP.setOnClickListener(timeUPonClick);
      Button text3Down = (Button)findViewById(R.id.timeDown);
      text3Down.setOnClickListener(timeDownonClick);  
      Button  text4UP = (Button)findViewById(R.id.doctorUP);
      text4UP.setOnClickListener(docNameUPonClick);
      Button  text4Down = (Button)findViewById(R.id.doctorDown);
      text4Down.setOnClickListener(docNameDownonClick);
       okButton = (Button) findViewById(R.id.selectdoctorOK);
      okButton.setOnClickListener(this);
      cancalButton = (Button) findViewById(R.id.selectdoctorCancal);
      cancalButton.setOnClickListener(this);
      int[] textIDList = new int[] { R.id.timeName, R.id.docText };
  	  int[] titleIDList = new int[] { R.id.title1, R.id.title2 };
      text3 = new TextView[2];
	  title3 = new TextView[2];
		for (int i = 0; i < 2; i++) {
			text3[i] = (TextView) findViewById(textIDList[i]);
			text3[i].setTextColor(Color.BLACK);
			text3[i].setTextSize(19);
			title3[i] = (TextView) findViewById(titleIDList[i]);
			title3[i].setTextColor(Color.WHITE);
			title3[i].setTextSize(21);
		}
		text3[0].setText(CommandPool.timeList[pickup[0] % 3]);
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			int size;
			int index=pickup[0] % 3*10;
			ArrayList<ClinichRegisterItem> list=clinicHourLists.get(index);
			size =list.size();
			
			// With no doctors for the slot, OK does nothing and the dialog stays open. Otherwise
			// the counter is wrapped, so pickup[1]=5 with 3 doctors reports doctor 2.
			if(size>0){
				onSelectDoctorDialogListener.backValue(pickup[0] % 3, 0, pickup[1]%size);
				dismiss();
			}
		}
		// Closes without calling the listener, so the caller keeps its previous choice.
		if (v == cancalButton) {
			dismiss();
		}
		
	}
	private String getDocName(){

		// A blank placeholder is shown when the current slot has no doctors.
		String out="           ";
		// hour lists are keyed by the selected time slot times ten
		int index=pickup[0] % 3*10;
		ArrayList<ClinichRegisterItem> list=clinicHourLists.get(index);
		if(list.size()>0){
			out=list.get(pickup[1]%list.size()).getDocName();
		}
		return out;
		
		
	}
	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}



	/**
	 * Receives the slot index 0 to 2, a week value that this dialog always passes as 0, and a
	 * doctor index within that slot's list.
	 */
	public interface OnSelectDoctorDialogListener {
		void backValue(int selectHour,int selectWeek,int selectDoctorNo);
	}



	
}
