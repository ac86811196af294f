/*
 * Fetches current clinic queue numbers by POSTing to a fixed URL on a background task started by
 * each constructor. The response is cut into records by splitting on tag text, and the valid
 * records are sorted by room and grouped by department. deptList starts with a catch-all key
 * holding every kept record, followed by department names in first-seen order. An optional doctor
 * map supplies each record's doctor ID and title. On success the flag is set and the parent
 * callback runs on the worker thread.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.data.DoctorList;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.data.RegisterItem;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class GetRegisterTable {
	/**
	 * False until a fetch parses successfully; a failed fetch does not reset it.
	 */
	private boolean isGetInternetData;
	private Context context;
	GetInternetDataCallBack parentFunction;
	private ArrayList<RegisterItem> registerList;
	public AsyncTask<Void, Void, Void> getRegisterTable;
	private ArrayList<String> deptList;
	private HashMap<String, ArrayList<RegisterItem>> registerByDept;
	/**
	 * Null when the one-argument constructor is used; the lookup in the task handles that.
	 */
	private HashMap<String, DoctorList> doctorList;
	/**
	 * Drops spaces, then keeps the leading run of characters in U+4E00–U+9FA5, stopping at the
	 * first other one: "中文 字A3" gives "中文字", and "A中" gives an empty string.
	 */
	public static String getChinese (String input) {
		String pattern = "[\\u4E00-\\u9FA5]+";
		String tmp = input.replaceAll(" ", "");
		StringBuffer strOutput = new StringBuffer();
        for(int i=0; i<tmp.length(); i++){
            String eachChar = tmp.substring(i,i+1);
            if (eachChar.matches(pattern)) {
              strOutput.append(eachChar);
            } else break;
        }
        return strOutput.toString();
    }	
	/**
	 * Compares Taipei time as an HHMM number: 09:45 is 945 and returns 1 (06:00–13:59),
	 * 14:00–18:29 returns 2, and 18:30 through 05:59 returns 3.
	 */
	public static int getNowHour() {
	    Calendar  calendar =new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei"));
	    int[] time = new int[]{600,1400,1830};
	    int now=calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE);
	    if (now>=time[0]&&now<time[1]){
	    	return 1;
	    } 
	    else if (now>=time[1]&&now<time[2]){
	    	return 2;
	    }else
	        return 3;
	}


	
	public GetRegisterTable(Context in_context, HashMap<String, DoctorList> in_doctorList) {
		setContext(in_context);
		setGetInternetData(false);
		parentFunction=(GetInternetDataCallBack) in_context;
		doctorList = in_doctorList;
		registerList=new ArrayList<RegisterItem>();
		deptList=new ArrayList<String>();
		registerByDept=new HashMap<String, ArrayList<RegisterItem>>();
		// The task starts here, so the lists above must already exist, because the task writes
		// into them.
		startToGetRegisterData();
	}	

	public GetRegisterTable(Context in_context) {
		setContext(in_context);
		setGetInternetData(false);
		parentFunction=(GetInternetDataCallBack) in_context;
		registerList=new ArrayList<RegisterItem>();
		deptList=new ArrayList<String>();
		registerByDept=new HashMap<String, ArrayList<RegisterItem>>();
		startToGetRegisterData();
	}	
	public void startToGetRegisterData() { 
		getRegisterTable=new GetRegisterTableTask().execute();
	}	
	public void nslog(String in_log) {
		if(in_log!=null) Log.d(this.getClass().getSimpleName(), in_log);
	}

	
	private class GetRegisterTableTask extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();		
			taskParams.setUrlString("http://webreg.example/xml/opdCurrentNumnberXML.aspx");
			taskParams.setTag(101);
			TaskReturn tr;
			try {
				tr = NetworkHelper.post(taskParams);
				GetRegisterTable.this.nslog(tr.getResponseCode()+"");
				if (tr.getResponseCode()==200) {
					// Element 0 is the text before the first record, so records start at index 1.
					// That index becomes the item's dept ID, and dropped records still use up
					// their index.
					String[] temp = tr.getResponseMessage().toString().split("\\<CurrentNumber\\>");
					ArrayList<RegisterItem> deptRegisterList=new ArrayList<RegisterItem>();
					for (int i=1;i<temp.length;i++) {
						RegisterItem _registerItem=new RegisterItem();
						_registerItem.setDeptID(i);
						boolean isGoodData=true;
						// Each value is the text after its tag up to the next '<', so
						// "<SEQ_NO>12</SEQ_NO>" gives 12. A non-numeric value throws and ends the
						// whole parse in the catch below.
						if (temp[i].indexOf("<SEQ_NO>")>-1) _registerItem.setNo(Integer.parseInt((temp[i].split("\\<SEQ_NO\\>")[1].split("\\<"))[0]));
						else isGoodData=false;
						// A missing department name does not reject the record; such records reach
						// only the catch-all list.
						if (temp[i].indexOf("<DEPT_NAME>")>-1) _registerItem.setDeptName((temp[i].split("\\<DEPT_NAME\\>")[1].split("\\<"))[0]);
						_registerItem.setStatus(2);
						// Stored one lower, so shift 1 becomes 0.
						if (temp[i].indexOf("<SHIFT_NO>")>-1)_registerItem.setTime(Integer.parseInt((temp[i].split("\\<SHIFT_NO\\>")[1].split("\\<"))[0])-1);
						else isGoodData=false;
						if (temp[i].indexOf("<ROOM_CODE>")>-1) _registerItem.setRoom(temp[i].split("\\<ROOM_CODE\\>")[1].split("\\<")[0]);
						else isGoodData=false;
						if (temp[i].indexOf("<DOC_NAME>")>-1) _registerItem.setDoctor(temp[i].split("\\<DOC_NAME\\>")[1].split("\\<")[0]);
						else isGoodData=false;
						// Records lacking SEQ_NO, SHIFT_NO, ROOM_CODE or DOC_NAME are dropped.
						if(isGoodData){
							// Looks up by doctor name; with no map or no entry, a fixed ID and
							// title are used.
							DoctorList docList=doctorList==null?null:doctorList.get(_registerItem.getDoctor());
							if (docList==null) {
								_registerItem.setDoctorIDString("9999");
								_registerItem.setTitle("主治醫師");
							}
							else {
								_registerItem.setDoctorIDString(docList.getDoctorID()+"");
								_registerItem.setTitle(docList.getTitle());
							}
						deptRegisterList.add(_registerItem);
						}
					}
					// Sorts ascending by room ID; Collections.sort is stable, so equal rooms keep
					// response order.
					Collections.sort(deptRegisterList, new Comparator<RegisterItem>() {
						@Override
						public int compare(RegisterItem lhs, RegisterItem rhs) {
							return lhs.getRoomID()-rhs.getRoomID();
						}
					});
					// Each fetch clears deptList and puts a fresh catch-all list, which is always
					// the first entry.
					deptList.clear();
					deptList.add("所有科別");
					registerByDept.put("所有科別", new ArrayList<RegisterItem>()); // new ALL;
					for (int i=0; i<deptRegisterList.size();i++) { // organize Item by dept;
						RegisterItem registerItem = deptRegisterList.get(i);
						registerByDept.get("所有科別").add(registerItem);
						if(registerItem.getDeptName()!=null){ // registerItem contain some noise
							Boolean unique=true;
							// Linear first-sight check: departments X, Y, X give a deptList of the
							// catch-all, X, Y, with two records under X.
							for (int j=0; j<deptList.size(); j++) { // check if DeptList contains an element;
								if (deptList.get(j).equals(registerItem.getDeptName())) unique=false;
							}
							if(unique) {
								deptList.add(registerItem.getDeptName());
								registerByDept.put(registerItem.getDeptName(), new ArrayList<RegisterItem>());
							}
							registerByDept.get(registerItem.getDeptName()).add(registerItem);
						}
					}
					// The flag is set before the callback, so the receiver reads it as true.
					setGetInternetData(true);
					parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterListData_Finsh);
				}
			} catch (Exception e) {
				// Any exception, from the network or from parsing, is only logged and no callback
				// is sent; a non-200 response also sends nothing.
				nslog(e.getMessage());
			}	
			return null;
		}	
	}
	public void setGetInternetData(boolean isGetInternetData) {
		this.isGetInternetData = isGetInternetData;
	}
	public boolean isGetInternetData() {
		return isGetInternetData;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public Context getContext() {
		return context;
	}
	public AsyncTask<Void, Void, Void> getGetRegisterTable() {
		return getRegisterTable;
	}
	public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable) {
		this.getRegisterTable = getRegisterTable;
	}
	public ArrayList<RegisterItem> getRegisterList() {
		return registerList;
	}
	public void setRegisterList(ArrayList<RegisterItem> registerList) {
		this.registerList = registerList;
	}
	public ArrayList<String> getDeptList() {
		return deptList;
	}
	public void setDeptList(ArrayList<String> deptList) {
		this.deptList = deptList;
	}
	public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept() {
		return registerByDept;
	}
	public void setRegisterByDept(
			HashMap<String, ArrayList<RegisterItem>> registerByDept) {
		this.registerByDept = registerByDept;
	}
	public GetInternetDataCallBack getParentFunction() {
		return parentFunction;
	}
	public void setParentFunction(GetInternetDataCallBack parentFunction) {
		this.parentFunction = parentFunction;
	}	

	
}
