/*
 * Keeps a list of reminder records, each a comma-separated string, in memory and in
 * SharedPreferences as one ';'-joined string, and keeps device alarms and a remote server in step
 * with that list. Loading drops records dated before today, schedules alarms for the rest and
 * rewrites the store if anything was dropped. Adding, updating and removing each change the
 * in-memory list, persist it, set or cancel the AlarmManager alarm for the record, and start an
 * AsyncTask that sends a key and token built from the record to the server. The record layout is
 * positional: fields 0–2 are year, zero-based month and day, field 4 picks the alarm hour, field 9
 * is the alarm's request code, field 10 its extra, and fields 5–8 and 13 go into the remote token.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ShuitenRemindHelper {
	
	//AsyncTask
	public AsyncTask<String,Void,Void> createRemoteNotification;
	/**
	 * This and the neighbouring task fields hold only the most recently started task of each kind;
	 * a new call overwrites the reference without cancelling the earlier task.
	 */
	public AsyncTask<String,Void,Void> updatelRemoteNotification;
	public AsyncTask<String,Void,Void> cancalRemoteNotification;
	private Context context;
	/**
	 * Appended unchanged as the fourth comma field of every remote token, so setPushID affects
	 * only requests built afterwards.
	 */
	private String pushID;
	/**
	 * Name of the SharedPreferences file; the list is stored in it under the key remindList.
	 */
	private String sharePreferencesName;
	
	//remind list
	private ArrayList<String> allremind;
	private ApplicationShare share;

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	/**
	 * Reading the list here also re-arms alarms for every stored record dated today or later, so
	 * each construction registers them again; the context must be assigned first because
	 * remindListReader uses it.
	 */
	public ShuitenRemindHelper(String pushID,Context context,String sharePreferencesName) {
		this.context = context;
		this.pushID = pushID;
		this.sharePreferencesName = sharePreferencesName;
		remindListReader();
	}

	/**
	 * Rebuilds allremind from storage, discarding whatever the previous in-memory list held; a
	 * missing key reads as the literal null and gives an empty list.
	 */
	public  void remindListReader(){
		allremind = new ArrayList<String>();
		SharedPreferences settings = context.getSharedPreferences(sharePreferencesName, 0);
		String str = settings.getString("remindList", "null");
		Log.d("dana","Read from file:"+str);
		// The test is endsWith, so any stored string whose last characters are null is treated as
		// empty, not only the default value.
		if(!str.endsWith("null")){
			String[] strLst = str.split(";"); 
			for(int i=0;i<strLst.length;i++){
				if(!strLst[i].equals("null")){
					allremind.add(strLst[i]);
				}
			}
		}

		Calendar now = Calendar.getInstance(Locale.TAIWAN);
		String nowstr = ""+now.get(Calendar.YEAR)+","+now.get(Calendar.MONTH)+","+now.get(Calendar.DAY_OF_MONTH);
		// Packs a date into one int so dates compare numerically: year*1,000,000 + month*1,000 +
		// day, e.g. zero-based month 11 and day 3 add 11,003; stored months are zero-based too,
		// matching Calendar.MONTH.
		int date = (now.get(Calendar.YEAR))*1000*1000+(now.get(Calendar.MONTH))*1000+now.get(Calendar.DAY_OF_MONTH);
		boolean needUpdate = false;
		for(int i =0;i<allremind.size();i++){
			String val = allremind.get(i);
			String[] datearray = val.split(",");
			// Records with fewer than eight fields stay in the list untouched: they are neither
			// expired nor scheduled.
			if(datearray.length<8) continue;
			String datestr = datearray[0]+","+datearray[1]+","+datearray[2];
			int dateint = (Integer.parseInt(datearray[0]))*1000*1000+(Integer.parseInt(datearray[1]))*1000+(Integer.parseInt(datearray[2]));
			// Records dated today are kept; only strictly earlier dates are dropped.
			if(dateint<date){
				allremind.remove(i);
				// stay on this index so the element that moved up is checked too
				i--;
				needUpdate = true;
			}
			// After a removal i was stepped back and dateint still belongs to the removed record,
			// so this test is false and the shifted record is handled on the next iteration.
			if(dateint>=date){
				//加到提拔通知裡面
				localNotificationCreate(allremind.get(i));
			}
		}

		//如果需要再寫到檔案
		if(needUpdate)
			remindListWriter();
	}

	/**
	 * Returns the live list, so changes made through it are neither persisted nor scheduled until
	 * the writer or alarm methods run.
	 */
	public ArrayList<String> getAllremind() {
		return allremind;
	}

	/**
	 * Replaces the list without writing it or touching alarms; remindListWriter must be called to
	 * persist it.
	 */
	public void setAllremind(ArrayList<String> allremind) {
		this.allremind = allremind;
	}

	/**
	 * Writes every record except the literal null followed by ';', so the stored string ends with
	 * a separator and an empty list stores an empty string; commit() writes synchronously on the
	 * calling thread.
	 */
	public  void remindListWriter(){
		StringBuilder sb = new StringBuilder();
		for(int i =0 ;i<allremind.size();i++){
			if(!allremind.get(i).equals("null")){
				sb.append(allremind.get(i)).append(";");
			}
		}
		SharedPreferences settings = context.getSharedPreferences(sharePreferencesName, 0);
		settings.edit().putString("remindList", sb.toString()).commit();
	}

	/**
	 * At most nine records are kept: with nine stored, or for the literal null, nothing happens,
	 * and true is returned in every case. The record is persisted before the alarm and remote
	 * calls, which read fields up to index 13 and throw on shorter records, leaving the record
	 * stored.
	 */
	public  boolean remindListAdd(String newremind){
		if((!newremind.equals("null"))&&(allremind.size()<9)){
			allremind.add(newremind);
			Log.d(this.getClass().getSimpleName(), newremind);
			remindListWriter();
			localNotificationCreate(newremind);
			remoteRemindListAdd(newremind);
		}
		return true;
	}

	/**
	 * Example: record Y,4,7,x,1,2,a,b,c,... gives key Y05071 (month+1 and day padded to two
	 * digits, then field 4) and token Y-05-7-1-2,<f13>,c,<pushID>,a-b-c-24, where the day is not
	 * padded.
	 */
	public void remoteRemindListAdd(String newremind){
		//Add to Remote
		String[] newremindary = newremind.split(",");
		StringBuilder sb = new StringBuilder();
		sb.append(newremindary[0]);
		sb.append(String.format("%02d", (Integer.parseInt(newremindary[1])+1)));
		sb.append(String.format("%02d",Integer.parseInt(newremindary[2])));
		sb.append(newremindary[4]);

		StringBuilder sb2 = new StringBuilder();
		sb2.append(newremindary[0]).append("-");
		sb2.append(String.format("%02d", (Integer.parseInt(newremindary[1])+1))).append("-");
		sb2.append(newremindary[2]).append("-");
		sb2.append(newremindary[4]).append("-");
		sb2.append(newremindary[5]).append(",");
		
		sb2.append(newremindary[13]).append(",");

		sb2.append(newremindary[8]).append(",");
		sb2.append(pushID).append(",");
		sb2.append(newremindary[6]).append("-").append(newremindary[7]).append("-").append(newremindary[8]).append("-").append("24");
		Log.d(this.getClass().getSimpleName(),String.format("%s,%s", sb,sb2));

		// The task splits on '#', so neither the key nor the token may contain '#' itself.
		sb.append("#").append(sb2.toString());
		createRemoteNotification = new CreateRemoteNotification().execute(sb.toString());
	}

	/**
	 * Replaces every record equal to oldremind; the do-while repeats the scan until a pass changes
	 * nothing, so one replacing pass is followed by one more. The old alarm is cancelled before
	 * the new one is set because both may share the request code in field 9, and a later cancel
	 * would undo the new alarm.
	 */
	public  boolean remindListUpdate(String oldremind,String newremind){
		boolean isDelete;
		do{
			isDelete = false;
			for(int i =0 ;i<allremind.size();i++){
				if(!allremind.get(i).equals("null")){
					boolean del = allremind.get(i).toString().compareTo(oldremind)==0;
					// An equal new entry is left as it is, or the loop would never end.
					if(del && !newremind.equals(oldremind)){
						allremind.set(i, newremind);
						isDelete = true;
					}
				}
			}
		}while(isDelete==true);

		//remove first and add later
		localNotificationRemove(oldremind);
		localNotificationCreate(newremind);
		// One task deletes the old record remotely and creates the new one only if the delete
		// returns 200; the list is written right after starting it, whatever the remote outcome.
		updateRemindListRemove(oldremind,newremind);
		remindListWriter();
		return true;
	}

	/**
	 * Removing inside the for loop without stepping back skips the record that moves into the
	 * freed slot, so the do-while rescans until a pass removes nothing; two adjacent equal records
	 * take two removing passes plus a final empty one. The alarm cancel and remote delete run even
	 * when nothing matched.
	 */
	public boolean remindListRemove(String remind){
		boolean isDelete;
		do{
			isDelete = false;
			for(int i =0 ;i<allremind.size();i++){
				if(!allremind.get(i).equals("null")){
					boolean del = allremind.get(i).toString().compareTo(remind)==0;
					if(del){
						allremind.remove(i);
						isDelete = true;
					}
				}
			}
		}while(isDelete==true);
		localNotificationRemove(remind);
		remoteRemindListRemove(remind);
		remindListWriter();
		return true;
	}

	/**
	 * Builds the same key and token as remoteRemindListAdd, except the token ends in 14 instead of
	 * 24, and hands them to the delete task.
	 */
	public void remoteRemindListRemove(String remind){
		String[] remindary = remind.split(",");
		StringBuilder sb = new StringBuilder();
		sb.append(remindary[0]);
		sb.append(String.format("%02d", (Integer.parseInt(remindary[1])+1)));
		sb.append(String.format("%02d",Integer.parseInt(remindary[2])));
		sb.append(remindary[4]);

		StringBuilder sb2 = new StringBuilder();
		sb2.append(remindary[0]).append("-");
		sb2.append(String.format("%02d", (Integer.parseInt(remindary[1])+1))).append("-");
		sb2.append(remindary[2]).append("-");
		sb2.append(remindary[4]).append("-");
		sb2.append(remindary[5]).append(",");
		sb2.append(remindary[13]).append(",");
		sb2.append(remindary[8]).append(",");
		sb2.append(pushID).append(",");
		sb2.append(remindary[6]).append("-").append(remindary[7]).append("-").append(remindary[8]).append("-").append("14");

		nslog(String.format("%s,%s", sb,sb2));

		sb.append("#").append(sb2.toString());
		cancalRemoteNotification = new cancalRemoteNotification().execute(sb.toString());
	}

	/**
	 * Builds oldKey#oldToken#newKey#newToken, both pairs laid out as in remoteRemindListRemove
	 * with the 14 ending; the update task deletes with parts 0–1 and creates with parts 2–3, so
	 * that create sends a token ending in 14, not 24.
	 */
	public void updateRemindListRemove(String oldremind,String newremind){
		String[] remindary = oldremind.split(",");
		StringBuilder sb = new StringBuilder();
		sb.append(remindary[0]);
		sb.append(String.format("%02d", (Integer.parseInt(remindary[1])+1)));
		sb.append(String.format("%02d",Integer.parseInt(remindary[2])));
		sb.append(remindary[4]);

		StringBuilder sb2 = new StringBuilder();
		sb2.append(remindary[0]).append("-");
		sb2.append(String.format("%02d", (Integer.parseInt(remindary[1])+1))).append("-");
		sb2.append(remindary[2]).append("-");
		sb2.append(remindary[4]).append("-");
		sb2.append(remindary[5]).append(",");
		sb2.append(remindary[13]).append(",");
		sb2.append(remindary[8]).append(",");
		sb2.append(pushID).append(",");
		sb2.append(remindary[6]).append("-").append(remindary[7]).append("-").append(remindary[8]).append("-").append("14");

		nslog(String.format("%s,%s", sb,sb2));

		sb.append("#").append(sb2.toString()).append("#");

		//remove success then add new one
		String[] remindary2 = newremind.split(",");
		// The new key follows the trailing '#' directly, so it becomes the third part when the
		// task splits the string.
		sb.append(remindary2[0]);
		sb.append(String.format("%02d", (Integer.parseInt(remindary2[1])+1)));
		sb.append(String.format("%02d",Integer.parseInt(remindary2[2])));
		sb.append(remindary2[4]);

		StringBuilder sb3 = new StringBuilder();
		sb3.append(remindary2[0]).append("-");
		sb3.append(String.format("%02d", (Integer.parseInt(remindary2[1])+1))).append("-");
		sb3.append(remindary2[2]).append("-");
		sb3.append(remindary2[4]).append("-");
		sb3.append(remindary2[5]).append(",");
		sb3.append(remindary2[13]).append(",");
		sb3.append(remindary2[8]).append(",");
		sb3.append(pushID).append(",");
		sb3.append(remindary2[6]).append("-").append(remindary2[7]).append("-").append(remindary2[8]).append("-").append("14");

		nslog(String.format("%s,%s", sb,sb3));

		sb.append("#").append(sb3.toString());
		updatelRemoteNotification = new updatelRemoteNotification().execute(sb.toString());

	}
	
	/**
	 * Schedules one alarm at a fixed calendar time with request code 0 and no extra; alarms match
	 * by request code and receiver, so it replaces any record alarm whose field 9 is 0.
	 */
	public void test(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 2011);
		calendar.set(Calendar.MONTH, 5);
		calendar.set(Calendar.DAY_OF_MONTH, 28);
		calendar.set(Calendar.HOUR_OF_DAY, 19);
		calendar.set(Calendar.MINUTE, 50);
		calendar.set(Calendar.SECOND, 0);

		Intent intent = new Intent(context, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * Sets an RTC_WAKEUP alarm on the record's day at the hour picked by field 4: 0 or 1 give
	 * 08:00, 2 gives 17:00, any other value throws ArrayIndexOutOfBoundsException. Fields 0–2 go
	 * straight into Calendar, so the month must be zero-based. Returns true in every case that
	 * does not throw.
	 */
	public  boolean localNotificationCreate(String remind){
		String[] remindary = remind.split(",");
		int year = Integer.parseInt(remindary[0]);
		int month = Integer.parseInt(remindary[1]);
		int day = Integer.parseInt(remindary[2]);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		// alarm hour for each session index
		int hour[]= {8,8,17};
		int date = Integer.parseInt(remindary[4]);
		calendar.set(Calendar.HOUR_OF_DAY, hour[date]);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 00);

		Intent intent = new Intent(context, AlarmReceiver.class);
		// Extras take no part in PendingIntent matching, so field 9 with the receiver class
		// identifies the alarm; records sharing field 9 replace each other's alarm, and while a
		// matching PendingIntent exists getBroadcast returns it with its original extra.
		intent.putExtra(CommandPool.remindNotificationString, remindary[10]);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(remindary[9]), intent, PendingIntent.FLAG_IMMUTABLE);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// An alarm hour already past would fire at once, again on every load.
		if (calendar.getTimeInMillis() > System.currentTimeMillis())
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		return true;
	}

	/**
	 * Reads only fields 9 and 10; the cancel matches by the request code in field 9, so it also
	 * cancels an alarm set by another record with the same field 9.
	 */
	public  boolean localNotificationRemove(String remind){
		String[] remindary = remind.split(",");
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra(CommandPool.remindNotificationString, remindary[10]);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(remindary[9]), intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		return true;
	}

	public void nslog(String msg){
		if(msg==null)
			Log.d(this.getClass().getSimpleName(),"Get null string");
		else
			Log.d(this.getClass().getSimpleName(),msg);
	}

	/**
	 * Field 1 of the message is year/month/day with a year 1911 below the Gregorian one: year 113
	 * gives 2024 and month 05 gives 4. Field 5 sets the session type and field 3 the department
	 * type, and both must match a stored record.
	 */
	public boolean onLIneBookingRemove(String msg){
		String[] msgarray = msg.split(",");
		String[] datearray = msg.split(",")[1].split("/");
		String year = String.valueOf(Integer.parseInt(datearray[0])+1911); 
		String month = String.valueOf(Integer.parseInt(datearray[1])-1);
		String day = String.valueOf(Integer.parseInt(datearray[2]));
		boolean morning = msgarray[5].equals("午")?true:false;
		String type = "0";
		// Type becomes 1 or 2 for the two listed markers and 0 otherwise, the same index
		// localNotificationCreate uses to pick the alarm hour.
		type =  morning?"1":"0";
		type = msgarray[5].equals("晚")?"2":type;
		String depttype = msgarray[3].equals("小兒科")?"1":"0";
		int uniqueID = 0;

		// Matches by string equality on unpadded numbers, so stored fields must have no leading
		// zeros; uniqueID ends as field 13 of the last match, or 0 when none matches.
		for(int i =0;i<allremind.size();i++){
			if(!allremind.get(i).equals("null")){
				String[] remindary = allremind.get(i).split(",");
				if(remindary[0].equals(year)&&remindary[1].equals(month)&&remindary[2].equals(day)
						&&remindary[4].equals(type)&&remindary[5].equals(depttype)){
					localNotificationRemove(allremind.get(i));
					uniqueID = Integer.parseInt(remindary[13]);
					allremind.remove(i);
				}
			}
		}
		// Assembles a 14-field record in the stored layout with the booking's date, type,
		// department and found unique ID so remoteRemindListRemove can derive its key and token;
		// field 8 is 0, so the token carries 0 there. The delete is sent even when nothing
		// matched.
		String forRemoveString = String.format("%d,%d,%d,0,%s,%s,0,0,0,11111,XxxX,xxx,%s,%d", Integer.parseInt(datearray[0])+1911,Integer.parseInt(datearray[1])-1,
				Integer.parseInt(datearray[2]),type,depttype,msgarray[3],uniqueID);
		nslog(msg);
		remoteRemindListRemove(forRemoveString);
		remindListWriter();

		return true;
	}
	
	/** Registers a reminder on the remote server */
	public class CreateRemoteNotification extends AsyncTask<String, Void, Void>{
		/**
		 * Runs on the worker thread: expects key#token and issues one GET with method addRemind; a
		 * 200 or any other code, or an exception, is only logged.
		 */
		@Override
		protected Void doInBackground(String... params) {
			// Splitting happens outside the try, so a parameter without '#' throws from
			// doInBackground instead of being logged.
			String[] paramary = params[0].split("#");
			String key = paramary[0];
			String token = paramary[1];
			TaskParams tp = new TaskParams();
			tp.setUrlString("http://clinic-reminder.example/registerserver/getUserRemindList?method"+
					String.format("=addRemind&key=%s&token=%s", key,token));
			tp.setTag(101);
			TaskReturn ret = null;
		    try {
		        ret = NetworkHelper.get(tp);
		        if(ret.getResponseCode() == 200){
		        	nslog("Yes, add it");
		        }
		    }catch(Exception e){
		    	nslog(e.getMessage());
		    }
			return null;
		}
		@Override
		public void onPreExecute() {
		}	
	}
	
	/** Deletes a reminder on the remote server */
	public class cancalRemoteNotification extends AsyncTask<String, Void, Void>{
		/**
		 * Same flow as the create task but with method deleteRemind; the outcome is only logged.
		 */
		@Override
		protected Void doInBackground(String... params) {
			String[] paramary = params[0].split("#");
			String key = paramary[0];
			String token = paramary[1];
			TaskParams tp = new TaskParams();
			tp.setUrlString("http://clinic-reminder.example/registerserver/getUserRemindList?method"+
					String.format("=deleteRemind&key=%s&token=%s", key,token));
			tp.setTag(101);
			TaskReturn ret = null;
		    try {
		        ret = NetworkHelper.get(tp);
		        if(ret.getResponseCode() == 200){
		        	nslog("Yes, delete it");
		        }
		    }catch(Exception e){
		    	nslog(e.getMessage());
		    }
			return null;
		}
		@Override
		public void onPreExecute() {
		}
		
	}
	
	/** Deletes the old reminder on the remote server, then registers the new one */
	public class updatelRemoteNotification extends AsyncTask<String, Void, Void>{
		/**
		 * Deletes with parts 0–1 and only on a 200 starts a create with parts 2–3, launched from
		 * this worker thread and stored in the outer createRemoteNotification field. Any other
		 * code or an exception means the new record is never sent, though the local list already
		 * holds it.
		 */
		@Override
		protected Void doInBackground(String... params) {
			String[] paramary = params[0].split("#");
			String key = paramary[0];
			String token = paramary[1];
			TaskParams tp = new TaskParams();
			tp.setUrlString("http://clinic-reminder.example/registerserver/getUserRemindList?method"+
					String.format("=deleteRemind&key=%s&token=%s", key,token));
			tp.setTag(101);
			TaskReturn ret = null;
		    try {
		        ret = NetworkHelper.get(tp);
		        if(ret.getResponseCode() == 200){
		        	nslog("Yes, delete old one will create new one");
		        	
		        	//先取消..新增
		        	StringBuilder sb = new StringBuilder(paramary[2]);
		        	sb.append("#").append(paramary[3]);
		        	createRemoteNotification = new CreateRemoteNotification().execute(sb.toString());
		        }
		    }catch(Exception e){
		    	nslog(e.getMessage());
		    }
			return null;
		}
		@Override
		public void onPreExecute() {
		}
		
	}
}
