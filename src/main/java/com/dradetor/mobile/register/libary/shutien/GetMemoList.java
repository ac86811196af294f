/*
 * Keeps a key@value memo text file at doctor/memo.txt under the app's files directory and parses
 * it into strings exposed by getters. The constructor first makes sure the file exists by
 * extracting a bundled asset archive. loadMemoFromWeb downloads a fresh copy on a background task,
 * overwrites the file and reparses it, while startToGetMemoList only reparses the file on disk.
 * parseTeamListWithString separately turns a team section of text into a doctor list and a
 * per-department map kept on the instance. The context must implement GetInternetDataCallBack, or
 * the constructor's cast throws.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.hospital.shutien.Library.Common.UnzipAssets;
import com.dradetor.mobile.register.libary.data.TeamItem;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GetMemoList {
	private static final String TAG="GetMemoList";	
	private Context context;
	GetInternetDataCallBack parentFunction;
	private static final String urlString="https://blob.example/team/clinic/doctor/memo.txt";

	
	/**
	 * Set by readMemoAndTeam on every parse; null before the first parse and for any key the memo
	 * lacks.
	 */
	private String registerOn;
	private String registerOff;
	private String bookingphone;
	private String startupMessage;
	private String bookingMessage;
	/**
	 * Set only by parseTeamListWithString; null before its first call.
	 */
	private ArrayList<TeamItem> doctorList;
	private HashMap<String, ArrayList<TeamItem>> doctorListByDept;
	
	public GetMemoList(Context in_context) {
		context=in_context;
		parentFunction=(GetInternetDataCallBack) in_context;
		checkMemoFile();
	}
	
	public void loadMemoFromWeb() {
		GetMemoInfo getMemoInfoTask=new GetMemoInfo();
		getMemoInfoTask.execute();
	}
	public void startToGetMemoList() {
		readMemoAndTeam();
	}
	
	private class GetMemoInfo extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			TaskParams taskParams = new TaskParams();		
			taskParams.setUrlString(urlString);
			taskParams.setTag(101);
			TaskReturn tr;
			try {
				tr = NetworkHelper.get(taskParams);
				// Only a 200 response is saved; other codes leave the existing file and fields
				// unchanged, and any exception is only logged.
				if (tr.getResponseCode()==200) {
					String memoText=tr.getResponseMessage();
					saveIt(memoText);
				}
			} catch (Exception e) {
				nslog(e.getLocalizedMessage());
			}
				
			return null;
		}
	}
	private void saveIt(String in_note) {
		String fileName;
		FileWriter file;
		try {
			// FileWriter without the append flag truncates, so append writes the whole memo
			// afresh; a failure is only printed.
			fileName = context.getFilesDir()+"/doctor/memo.txt" ;
			File memoFile = new File(fileName);
			file = new FileWriter(memoFile);
			file.append(in_note);
			file.flush();
			file.close();
			nslog("Save it");
			// Reparses so the fields reflect the new download; this runs on the background thread.
			readMemoAndTeam();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void nslog(String in_log) {
		if(in_log!=null) Log.d(this.getClass().getSimpleName(), in_log);
	}
	
	/**
	 * Turns markers back into layout: "Mon#9%12" becomes Mon, a line break, 9, a tab, 12; a null
	 * input is caught and returns null.
	 */
	private String replaceSymbolWithString(String in_s) {
		String return_s=null;
		try {
			return_s=in_s.replace("\r", "");
			return_s=return_s.replace("#", "\n");
			return_s=return_s.replace("%", "\t");

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return return_s;
	}
	/**
	 * Takes the text after the first occurrence of in_name up to the next line break and expands
	 * markers, so "registerOn@Mon#Tue" gives Mon, a line break, Tue. A missing key, or an empty
	 * value on the last line, leaves no element to index, so null is returned.
	 */
	private String parserRegisterInfo(String in_s, String in_name) {
		String return_s=null;
		try {
			return_s=in_s.split(in_name)[1].split("\n")[0];
			return_s=replaceSymbolWithString(return_s);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return return_s;
	}
	/**
	 * Same extraction as parserRegisterInfo, but # and % are kept as they are.
	 */
	private String parserMemoInfoGetString(String in_s, String in_name) {
		String return_s=null;
		try {
			return_s=in_s.split(in_name)[1].split("\n")[0];

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return return_s;
	}

	/**
	 * Splits the value on commas, so "a,b,c" gives three elements; this parser catches nothing, so
	 * a missing key throws to the caller.
	 */
	private String[] parserMemoInfoGetStringArray(String in_s, String in_name) {
		return in_s.split(in_name)[1].split("\n")[0].split(",");
	}
	/**
	 * Expects a "teamlist" line followed by semicolon-separated rows: name, ID, title, department,
	 * a skipped field, then optional experience and speciality. Text without that line throws on
	 * teamList[1].
	 */
	public ArrayList<TeamItem> parseTeamListWithString(String in_string) {
		ArrayList<TeamItem> returnTeams=new ArrayList<TeamItem>();
		HashMap<String, ArrayList<TeamItem>> returndoctorListByDept= new HashMap<String, ArrayList<TeamItem>>();

		String[] teamList=in_string.split("teamlist\n");
		String teamString=teamList[1];
		if(teamString.length()!=0) {
			String[] teams=teamString.split("\n");
			String del=";";
			// haveTitle marks the first row of each run of one department: departments A, A, B, A
			// give true, false, true, true.
			String tempDept="";
			for(int i=0; i<teams.length; i++){
				String[] items=teams[i].split(del);
				// Rows with fewer than five fields are dropped; the ID also serves as the picture
				// ID.
				if (items.length>4) {
					TeamItem doc=new TeamItem();
					doc.setDocName(items[0]);
					doc.setDocID(items[1]);
					doc.setPictureID(items[1]);
					doc.setTitle(items[2]);
					doc.setDeptName(items[3]);
					if (items.length>5)	doc.setExperience(items[5]);
					else doc.setExperience("");
					if (items.length>6)	doc.setSpeciality(items[6]);
					else doc.setSpeciality("");
					doc.setExperienceOpen(false);
					doc.setSpecialityOpen(false);
					if (tempDept.equals(doc.getDeptName())) doc.setHaveTitle(false); // already have a title
					else {// don't have title, and set title
						doc.setHaveTitle(true);
						tempDept=doc.getDeptName();
					}
					returnTeams.add(doc);
			    }
			}
		}
		// Groups by department regardless of row order, so the A, A, B, A example yields three A
		// doctors and one B.
		if (returnTeams.size()!=0) {
			for (TeamItem k:returnTeams) {
				ArrayList<TeamItem> selectedTeamList= returndoctorListByDept.get(k.getDeptName());
				if (selectedTeamList==null)	selectedTeamList=new ArrayList<TeamItem>();
				selectedTeamList.add(k);
			    returndoctorListByDept.put(k.getDeptName(), selectedTeamList);
			}
		}
		doctorList = returnTeams;
		doctorListByDept = returndoctorListByDept;
		return returnTeams;
	}
	/**
	 * Returns an empty string when the file is missing, and the text read so far if reading fails;
	 * each line gets a line break appended.
	 */
	private String readFileTextContent(String fullFileReadPath) {
		File file = new File(fullFileReadPath);
		String content ="";
		if (file.exists()) {
		    try {
		    	String line = null;
				BufferedReader br = new BufferedReader( new FileReader(file));
				while ((line = br.readLine()) != null) {
					content=content.concat(line+"\n");
				}			
				br.close();
		    } catch (IOException e) {
			}
		}
	    return content;
	}
	private void readMemoAndTeam() {
		String memoText;
		String fileName = context.getFilesDir()+"/doctor/memo.txt" ;
		memoText=readFileTextContent(fileName);
		// An empty or missing file leaves the previously parsed values in place.
		if (memoText.length()==0) return;
		
		registerOn=parserRegisterInfo(memoText, "registerOn@");
		registerOff=parserRegisterInfo(memoText, "registerOff@");
		bookingphone=parserMemoInfoGetString(memoText, "bookingphone@");
		startupMessage=parserMemoInfoGetString(memoText, "startupMessage@");
		bookingMessage=parserMemoInfoGetString(memoText, "bookingMessage@");
	}
	
	/**
	 * Extracts the archive only when memo.txt is absent, so a downloaded memo is not replaced by
	 * the bundled one.
	 */
	private void checkMemoFile() {
		String fileName = context.getFilesDir()+"/doctor/memo.txt" ;
		File memoFile = new File(fileName);
		if (!memoFile.exists()) {
			try {
				UnzipAssets.unZip( context, "doctor.zip",context.getFilesDir().toString(),true);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}	
	}
	public String getRegisterOn() {
		return registerOn;
	}
	public String getRegisterOff() {
		return registerOff;
	}
	public String getBookingphone() {
		return bookingphone;
	}
	public ArrayList<TeamItem> getDoctorList() {
		return doctorList;
	}
	public HashMap<String, ArrayList<TeamItem>> getDoctorListByDept() {
		return doctorListByDept;
	}
	public String getStartupMessage() {
		return startupMessage;
	}
	public void setStartupMessage(String startupMessage) {
		this.startupMessage = startupMessage;
	}
	public String getBookingMessage() {
		return bookingMessage;
	}
	public void setBookingMessage(String bookingMessage) {
		this.bookingMessage = bookingMessage;
	}

	
}
