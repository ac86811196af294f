/*
 * Keeps a list of booking reminders on the device in SharedPreferences, one item string per line
 * under "remindList", and mirrors each entry to an AlarmManager alarm and to a remote reminder
 * server. The constructor calls remindListReader, which loads the list, drops past dates, re-arms
 * alarms and re-registers any item whose stored token differs from the current one, then rewrites
 * the list if anything changed. remindListAdd and remindListRemove change the in-memory list,
 * persist it through remindListWriter, and update both the alarm and the server. Server calls run
 * on AsyncTask subclasses that post a key and a payload and only log the result.
 */
package com.dradetor.mobile.hospital.shutien.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper{
	private Context context;
	/**
	 * In-memory reminders, rebuilt by remindListReader and written back whole by remindListWriter
	 * after each change.
	 */
	private ArrayList<ClinichRegisterItem> allremind;
	private String sharePreferencesName="";
	private String pushID;
		private String newPushID; 
	public AsyncTask<String, Void, Void> cancalRemoteNotification;
	public AsyncTask<String, Void, Void> createRemoteNotification;
	public AsyncTask<String, Void, Void> updatelRemoteNotification;
	public RemindHelper(String PushID,Context c,String ShareName)
		{
		context=c;
		pushID=PushID;
		sharePreferencesName=ShareName;
		remindListReader();
		}
	public void remindListReader()
	{
		allremind=new ArrayList<ClinichRegisterItem>();
		SharedPreferences reader=context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
		// A missing key yields the text "null", which the check below treats as an empty list.
		String tmp=reader.getString("remindList","null");
		// The stored "token" replaces the PushID passed to the constructor. With none stored,
		// pushID becomes the string "null".
		// The device token, as FCMHelper keeps it in the app's settings.
		pushID=context.getSharedPreferences("FMInformation", Context.MODE_PRIVATE).getString("token","null");

		Log.d("dev","Read from file:"+tmp);
		
		// Parsing is skipped when the stored text ends with "null", which covers the default
		// above; lines without a comma, such as the empty tail left by the writer's trailing
		// newline, are ignored.
		if (!tmp.endsWith("null"))
		{
			String token[]=tmp.split("\n");
			for (int index=0;index<token.length;index++)
			{
				if (token[index].indexOf(",")>-1)
					allremind.add(new ClinichRegisterItem(token[index]));
			}
		}
		Calendar now=Calendar.getInstance(Locale.TAIWAN);
		// The date is packed as year*1000000 + month*1000 + day, so integer order matches date
		// order; 5 March 2024 gives 2024003005.
		int time=now.get(Calendar.YEAR)*1000000+(now.get(Calendar.MONTH)+1)*1000+now.get(Calendar.DATE);
		boolean needRewrite=false;
		for (int index=0;index<allremind.size();index++)
		{
			ClinichRegisterItem tmpItem=allremind.get(index);
			int tyear=tmpItem.getsYear();
			// Years below 1000 are shifted by 1911 before packing, so 113 becomes 2024.
			tyear=(tyear<1000) ? tyear+1911 : tyear;
			int ttime=tyear *1000000 + tmpItem.getsMonth()*1000 + tmpItem.getsDay();
			// Items dated before today are dropped and index steps back, because remove shifts the
			// next item into this slot; items dated today stay and keep their alarm.
			if (ttime<time)
			{
				allremind.remove(index);
				index--;
				needRewrite=true;
			}
			if (ttime>=time)
			{
				localNotificationCreate(allremind.get(index));
				// The delete is sent before setTokenString, so its payload string is built from
				// the item as it was; the following add carries the new token.
				if (tmpItem.getTokenString().equals(pushID)==false)
				{
					Log.d("dev","pushID is changed, old is "+tmpItem.getTokenString() +"new is "+pushID);
					this.remoteRemindListRemove(tmpItem);
					tmpItem.setTokenString(pushID);	
					this.remoteRemindListAdd(tmpItem);
					needRewrite=true;
				}
			}
		}
		if (needRewrite==true)			
			this.remindListWriter();
	}
	public void remindListWriter()
	{
		// Each item's toString goes on its own line, the format remindListReader splits on "\n".
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<allremind.size();i++)
		{
			sb.append(allremind.get(i).toString()+"\n");
		}
		SharedPreferences writer=context.getSharedPreferences(sharePreferencesName,Context.MODE_PRIVATE);
		writer.edit().putString("remindList",sb.toString()).commit();
	}
	public boolean remindListAdd(ClinichRegisterItem item)
	{
		// The item is stamped with the current pushID, so a later read finds no token change for
		// it.
		item.setTokenString(pushID);
		allremind.add(item);
		remindListWriter();
		localNotificationCreate(item);
		remoteRemindListAdd(item);
		return true;
	}	
	public void remoteRemindListAdd(ClinichRegisterItem item)
	{
		int year=item.getsYear();
		year=(year<1000) ? year+1911 : year;
		// The key is yyyyMMdd plus the zero-based session: year 113, month 3, day 5, session 2
		// gives "202403051". remoteRemindListRemove builds it the same way so add and delete name
		// the same entry.
		String key=String.format("%04d%02d%02d%d",year,item.getsMonth(),item.getsDay(),item.getsVIST()-1);
		new CreateRemoteNotification().execute(new String[]{key+":"+item.toRemoteString()});
	} 

	public class CreateRemoteNotification extends AsyncTask<String, Void, Void>{
		@Override
		public void onPreExecute()
		{

		}
		@Override
		protected Void doInBackground(String... params) {
			// The split is on ":", so only the text between the first and second colon becomes
			// "token"; anything after a second colon is dropped.
			String[] tmp=params[0].split(":");
			HashMap<String, String> a=new HashMap<String, String>();
			a.put("key", tmp[0]);
			a.put("method","addRemind");
			a.put("token", tmp[1]);


			TaskParams param=new TaskParams();
			param.setUrlString("https://remind-server.example/registerserver/getUserRemindList");
			param.setTag(101);
			param.setParams(a);
	
			try{										
				// The result is only logged; a failed or non-200 post is not retried and leaves
				// the local list unchanged.
				TaskReturn r=NetworkHelper.post(param);
				nslog(String.valueOf(r.getResponseCode()));
				if (r.getResponseCode()==200){
					nslog(String.valueOf(r.getResponseCode()));
				}

			}catch (Exception e){
				nslog(e.getMessage());

			}

			return null;
		}
	}
	

	

	public boolean remindListRemove(ClinichRegisterItem item)
	{
		// Entries match by toString and every equal one is removed; i-- rechecks the slot the next
		// item shifted into.
		for (int i=0;i<allremind.size();i++)
		{
			if (item.toString().equals(allremind.get(i).toString()))
				allremind.remove(i--);
		}
		localNotificationRemove(item);
		remoteRemindListRemove(item);			
		remindListWriter();
		return true;
	}

	public void remindListRemove(RemindDataList remindlist,ClinichRegisterItem item){		
		remindListRemove(item);
		// addNewItem runs only after the removal has been written and the alarm cancelled.
		remindlist.addNewItem();
	}

	public void remoteRemindListRemove(ClinichRegisterItem item)
	{
		int year=item.getsYear();
		year=(year<1000) ? year+1911 : year;
		String key=String.format("%04d%02d%02d%d",year,item.getsMonth(),item.getsDay(),item.getsVIST()-1);
		new cancalRemoteNotification().execute(new String[]{key+":"+item.toRemoteString()});
	} 
	public class cancalRemoteNotification extends AsyncTask<String, Void, Void>{
		@Override
		public void onPreExecute()
		{

		}
		@Override
		protected Void doInBackground(String... params) {
			String[] tmp=params[0].split(":");
			HashMap<String, String> a=new HashMap<String, String>();
			a.put("key", tmp[0]);
			// The request is the same as in CreateRemoteNotification except for the method name.
			a.put("method","deleteRemind");
			a.put("token", tmp[1]);


			TaskParams param=new TaskParams();
			param.setUrlString("https://remind-server.example/registerserver/getUserRemindList");
			param.setTag(101);
			param.setParams(a);
	
			try{										
				TaskReturn r=NetworkHelper.post(param);
				nslog(String.valueOf(r.getResponseCode()));
				if (r.getResponseCode()==200){
					nslog(String.valueOf(r.getResponseCode()));
				}

			}catch (Exception e){
				nslog(e.getMessage());

			}

			return null;
		}
	}

	public boolean localNotificationCreate(ClinichRegisterItem itemIn)	{
		//set the alarm date time      
		
		int year=itemIn.getsYear();
		year=(year<1000)? year+1911:year;
		int month=itemIn.getsMonth();
		int day=itemIn.getsDay();
		int outprertent[]={8,12,17};
		// Sessions 1, 2 and 3 map to 8:00, 12:00 and 17:00 on the booking day; any other session
		// throws ArrayIndexOutOfBoundsException.
		int hour=outprertent[itemIn.getsVIST()-1];
		int minute=0;
		int second=0;
		
	    Calendar calendar10=Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
	    calendar10.set(Calendar.YEAR, year);
	    calendar10.set(Calendar.MONTH,month-1);
	    calendar10.set(Calendar.DATE, day);
	    calendar10.set(Calendar.HOUR_OF_DAY, hour);
	    calendar10.set(Calendar.MINUTE, minute);
	    calendar10.set(Calendar.SECOND, second);
	    
	    String notificationstring=String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",itemIn.getsMonth(),itemIn.getsDay(),itemIn.getsDEPTNAME(),itemIn.getDocName(),itemIn.getRegisterNo());
	    Calendar now2= Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
		// Only times still ahead get an alarm, so a session whose hour has passed today is
		// skipped. The method returns true either way.
		if  (calendar10.getTimeInMillis()>now2.getTimeInMillis())
		{
			Intent alertIntent = new Intent(context, AlarmReceiver.class);
			alertIntent.putExtra(CommandPool.remindNotificationString, notificationstring);
			
			
			// The request code from toLocalRemindID identifies this alarm; localNotificationRemove
			// must build the same code and receiver to cancel it.
			PendingIntent pendingIntent =PendingIntent.getBroadcast(context, itemIn.toLocalRemindID(), alertIntent, PendingIntent.FLAG_IMMUTABLE);
			
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			manager.set(AlarmManager.RTC_WAKEUP, calendar10.getTimeInMillis(),pendingIntent);
		}				
		return true;
	}
	

public boolean localNotificationRemove(ClinichRegisterItem itemIn)	{
		
		String notificationstring=String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",itemIn.getsMonth(),itemIn.getsDay(),itemIn.getsDEPTNAME(),itemIn.getDocName(),itemIn.getRegisterNo());
	    Intent alertIntent = new Intent(context, AlarmReceiver.class);
		alertIntent.putExtra(CommandPool.remindNotificationString, notificationstring);
		// PendingIntent matching ignores extras, so the cancel depends on the request code and the
		// AlarmReceiver target matching localNotificationCreate, not on the rebuilt text.
		PendingIntent sender = PendingIntent.getBroadcast(context, itemIn.toLocalRemindID(), alertIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am3;
		am3 = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
		am3.cancel(sender);
		return true;
	}
	
	public void nslog(String str)
	{
		// The tag is this class's simple name; a null message, such as from an exception without
		// one, is logged as fixed text.
		String classname=getClass().getSimpleName();		
		if (str==null){
			Log.d(classname,"Get null string");
		}
		else
			Log.d(classname,str);
	}
	public String getPushID() {
		return pushID;
	}
	public void setPushID(String pushID) {
		this.pushID = pushID;
	}
	public ArrayList<ClinichRegisterItem> getAllremind() {
		return allremind;
	}
	public void setAllremind(ArrayList<ClinichRegisterItem> allremind) {
		this.allremind = allremind;
	}
	public boolean onLIneBookingRemove(String itemString)
	{
		// comma separated: date (y/m/d) at index 2, session at index 3, doctor name at index 5
		String token[]=itemString.split(",");
		String token2[]=itemString.split(",");
		// The date field is split on "/" into year, month and day integers; a malformed field
		// throws NumberFormatException.
		String bookingDate=token2[2];
		
		String t1[]=bookingDate.split("/");
	 	int year=Integer.parseInt(t1[0]);
	 	int month=Integer.parseInt(t1[1]);
	 	int data=Integer.parseInt(t1[2]);
	 	
	 	// The session defaults to 1 and becomes 2 or 3 only when field 3 equals one of the two
	 	// labels below.
	 	int sVist=1;
		if (token[3].equals("下午"))	sVist=2;
		if (token[3].equals("晚上"))	sVist=3;
		
		for (int i=0;i<allremind.size();i++)
		{
			ClinichRegisterItem item=null;
			if (allremind.get(i).equals("null")==false)
			{
				item=allremind.get(i);
				if (item.getsYear() == year)
					if (item.getsMonth()==month)
						if (item.getsDay()==data)
							if (item.sVIST == sVist)
								if (item.getDocName().equals(token2[5]))
									remindListRemove(item);
			}			
		}

		return true;
	}
	
}
