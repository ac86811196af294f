/*
 * Downloads a timetable of doctor sessions in a background task that the constructor starts,
 * parses each response line into a ClinichHourList, and keeps both the full list and the entries
 * for the current weekday. It also stores a sorted list of department number and name pairs in
 * SharedPreferences. The context passed in must implement GetInternetDataCallBack; the task
 * reports completion through it and sets a flag that callers can poll.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.AboutTimeClass;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ShutienGetClinicHourTable {

	//醫生時間表
	private ArrayList<ClinichHourList> clinicHourLst =new ArrayList<ClinichHourList>();
	
	/**
	 * Holds the same objects as clinicHourLst, limited to those whose weekday equals
	 * AboutTimeClass.getNowWeekDay() at fetch time.
	 */
	private ArrayList<ClinichHourList> todayClinicHourList =new ArrayList<ClinichHourList>();
	private ArrayList<String> deptList  =new ArrayList<String>();
	/**
	 * Set false only in the constructor and true after any response, so a later
	 * startToGetClinicHourTable leaves it true while refetching; an exception leaves it unchanged.
	 */
	private boolean isGetInternetData;
	private Context context;
	
	//AsyncTask
	public AsyncTask<Void,Void,Void> getClinicTable;

	GetInternetDataCallBack parentFunction;

	public ArrayList<ClinichHourList> getTodayClinicHourList() {
		return todayClinicHourList;
	}

	public void setTodayClinicHourList(ArrayList<ClinichHourList> todayClinicHourList) {
		this.todayClinicHourList = todayClinicHourList;
	}	

	/**
	 * Context and callback are set before the task starts because the task uses both; a context
	 * that does not implement GetInternetDataCallBack throws ClassCastException here before any
	 * fetch.
	 */
	public ShutienGetClinicHourTable(Context context) {
		setContext(context);
		parentFunction = (GetInternetDataCallBack)context;
		setGetInternetData(false);		
		startToGetClinicHourTable();
	}
	
	/**
	 * Each call starts a new task and overwrites getClinicTable; every task clears and refills the
	 * same two lists.
	 */
	public void startToGetClinicHourTable(){
		nslog("取得門振表");
		getClinicTable = new GetClinicTable().execute();
	}
	
	public void nslog(String msg){
		if(msg!=null)
			Log.d(this.getClass().getSimpleName(),msg);
	}

	public boolean isGetInternetData() {
		return isGetInternetData;
	}

	public void setGetInternetData(boolean isGetInternetData) {
		this.isGetInternetData = isGetInternetData;
	}

	
	/**
	 * Returns the live list, which the worker thread clears and refills.
	 */
	public ArrayList<ClinichHourList> getClinicHourLst() {
		return clinicHourLst;
	}

	public void setClinicHourLst(ArrayList<ClinichHourList> clinicHourLst) {
		this.clinicHourLst = clinicHourLst;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}




	private class GetClinicTable extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			TaskParams tp = new TaskParams();
			tp.setUrlString("http://clinic-reminder.example/registerserver/showClinicList");

			tp.setTag(101);
			TaskReturn ret;
		    try {
		        ret = NetworkHelper.get(tp);
		        if(ret.getResponseCode() == 200){
		        	// Lists are cleared only on a 200, so a non-200 response keeps the previous
		        	// data.
		        	clinicHourLst.clear();
		        	todayClinicHourList.clear();
		        	int nowweekday = AboutTimeClass.getNowWeekDay();
		        	Map<Integer,String> deptBuffer = new HashMap<Integer, String>();
		        	
		        	// Each line is "deptNo-weekDay-dayTime-docName-roomNo-docID-deptName". Names
		        	// containing "-" shift the fields. A malformed line throws, which leaves the
		        	// lists partly filled and the flag false, and still calls back.
		        	String[] qry = ret.getResponseMessage().split("\n");
		        	for(int i =0;i<qry.length;i++){
		        		String[] wordsArray = qry[i].split("-");
		        		ClinichHourList cls = new ClinichHourList();
		        		cls.setDeptNo(Integer.parseInt(wordsArray[0]));
		        		cls.setWeekDay(Integer.parseInt(wordsArray[1]));
		        		cls.setDayTime(Integer.parseInt(wordsArray[2]));
		        		cls.setDocName(wordsArray[3]);
		        		cls.setRoomNO(Integer.parseInt(wordsArray[4]));
		        		cls.setDocID(wordsArray[5]);
		        		cls.setDeptName(wordsArray[6]);
		        		clinicHourLst.add(cls);
		        		if(cls.getWeekDay()==nowweekday)
		        			todayClinicHourList.add(cls);
		        		
		        		//add dept list
		        		deptBuffer.put(cls.getDeptNo(), ""+cls.getDeptNo()+","+cls.getDeptName());
		        	}			        		        		
		        		        	
		        	ArrayList<Integer> keyArray= new ArrayList<Integer>();
		        	for (Integer key : deptBuffer.keySet())
					{
						keyArray.add(key);
					} 
		        	Collections.sort(keyArray);
		        	StringBuilder sb = new StringBuilder();
		        	for (Integer key : keyArray)
					{
		        		sb.append(deptBuffer.get(key)).append("\n");
					} 
		        	        		        	
		        	//writes to file
		        	SharedPreferences settings = context.getSharedPreferences("deptlist-Booking", 0);		        		
		        	// apply() writes to disk asynchronously, so the callback below may run before
		        	// the file is written; readers of the same SharedPreferences in this process
		        	// see the new value at once.
		        	settings.edit().putString("deptlist-Booking", sb.toString()).apply();
		        }
		        
		        // Reached after any response, including a non-200 one; an exception calls back without
		        // the flag. The callback 10043 runs on the background thread.
		        setGetInternetData(true);
				parentFunction.getMessageFromSubClass(CommandPool.isGetClinicHourListDataReturn_Finsh);

		    }catch(Exception e){
		    	nslog(e.getMessage());
		    	// The same completion code is sent on failure as on success; only the flag, left
		    	// as it was, differs.
		    	parentFunction.getMessageFromSubClass(CommandPool.isGetClinicHourListDataReturn_Finsh);
		    }
			
			return null;
		}

		@Override
		public void onPreExecute() {
		}
		
	}
	
}
