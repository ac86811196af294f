/*
 * Drives a multi-step online booking against an ASP.NET web form, with each stage's network call
 * on its own AsyncTask and each stage starting the next. The constructor starts stage one, which
 * fetches the booking page. Stage two posts the chosen date, and a follow-up task downloads the
 * validation image to private storage and keeps the session cookie. A second public call then
 * submits the ID or record number with the typed code. The stages share the form-field map, the
 * captured view-state values and the cookie, and report progress through CommandPool codes sent to
 * the context.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All results go out through parentFunction, and the callbacks are made inside doInBackground, so
 * they run on the worker thread, not the UI thread.
 */
public class ShutienOnLineBookingHelper {
	/**
	 * Holds the form fields of the next POST; it is cleared and refilled by stage one and by
	 * startToOnLineBookingStep2Data, and posted unchanged by the tasks that follow each of them.
	 */
	HashMap<String, String> paraHashMap = new HashMap<String, String>();
	
	/**
	 * Handles of the running tasks, kept so a caller can check or cancel a stage.
	 */
	public AsyncTask<Void, Void, Void> getOnLineBookingStep1;
	public AsyncTask<Void, Void, Void> getOnLineBookingStep2;
	public AsyncTask<Void, Void, Void> getOnLineBookingStep2ValidateCode;
	public AsyncTask<Void, Void, Void> getOnLineBookingStep3;
	
	
	/**
	 * Hidden ASP.NET fields taken from the stage-two reply; startToOnLineBookingStep2Data echoes
	 * them back, so it needs stage two to have succeeded first.
	 */
	private String viewState;
	private String eventValidation;
	/**
	 * The last Set-Cookie value seen with the validation image, sent back as the Cookie header in
	 * the final submission.
	 */
	private String cookie;
	
	private boolean isGetInternetData;
	
	private String step1UrlString;
	private ArrayList<String> paraValue;
	/**
	 * Filled by the final submission with either one error text or the success label texts.
	 */
	private ArrayList<String> backResult;
	
	private Context context;
	/**
	 * The context doubles as the listener, so the constructor's cast fails unless the context
	 * implements GetInternetDataCallBack.
	 */
	GetInternetDataCallBack parentFunction;
    
	/**
	 * values.get(0) must be the date text that appears on the booking page; building the object
	 * starts the network chain at once.
	 */
	public ShutienOnLineBookingHelper(Context context, String urlString, ArrayList<String> values)
	{
		setContext(context);
		setGetInternetData(false);
		this.parentFunction = (GetInternetDataCallBack)context;
		setStep1UrlString(urlString);
		setParaValue(values);
		setBackResult(new ArrayList<String>());
		startToOnLineBookingStep1Data(urlString, values);
		
	}
	
	
	/**
	 * Can restart the chain with a new URL or date; paraValue is replaced before the task reads
	 * it.
	 */
	public void startToOnLineBookingStep1Data(String urlString, ArrayList<String> values)
	{
		setStep1UrlString(urlString);
		setParaValue(values);
		
		getOnLineBookingStep1 = new GetOnLineBookingStep1().execute();
	}
	
	
	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public Context getContext()
	{
		return this.context;
	}
	
	
	public void setStep1UrlString(String urlString)
	{
		this.step1UrlString = urlString;
	}
	
	public String getStep1UrlString()
	{
		return this.step1UrlString;
	}
	
	
	public void setGetInternetData(boolean isGetInternetData)
	{
		this.isGetInternetData = isGetInternetData;
	}
	
	public void setBackResult(ArrayList<String> result)
	{
		this.backResult = result;
	}
	
	public ArrayList<String> getBackResult()
	{
		return this.backResult;
	}
	
	
	public boolean isGetInternetData()
	{
		return this.isGetInternetData;
	}
	
	/**
	 * Skips null because several callers pass an exception's getMessage(), which can be null.
	 */
	public void nslog(String message)
	{
		if(message != null)
			Log.d(this.getClass().getSimpleName(), message);
	}
	
	public ArrayList<String> getParaValue()
	{
		return this.paraValue;
	}
	
	public void setParaValue(ArrayList<String> values)
	{
		this.paraValue = values;
	}
	
	
	
	
	
	
	
	
	/**
	 * values.get(0) is the ID or record number and values.get(1) is the code the user read from
	 * the saved image; call only after stage one has reported its finish code.
	 */
	public void startToOnLineBookingStep2Data(ArrayList<String> values)
	{
		setParaValue(values);
		String idOrHp 		= values.get(0);
		String validateCode	= values.get(1);
		 
		// Clearing drops the date and next-step fields from stage one, so this POST carries only
		// the second form's fields.
		paraHashMap.clear();
		
		 paraHashMap.put("__EVENTTARGET",																"");
		 paraHashMap.put("__EVENTARGUMENT", 															"");
		 paraHashMap.put("__LASTFOCUS", 																"");
		 paraHashMap.put("__VIEWSTATEENCRYPTED",														"");
		 // These must be the values captured from the stage-two reply, because the server checks
		 // that the posted state matches the page it served.
		 paraHashMap.put("__VIEWSTATE", 																viewState);
		 paraHashMap.put("__EVENTVALIDATION", 															eventValidation);
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_PID", 										"");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_New_Name", 								"");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_New_Tel", 									"");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_New_PID", 									"");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_New_Birth_Year", 							"");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_New_Birth_Month", 							"");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_New_Birth_Day", 							"");
		 paraHashMap.put("ctl00$DropDownList1", 														"功能選擇");
		 
		 paraHashMap.put("ctl00$ContentPlaceHolder1$Button_Reg", 										"確定預約");
		 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_ValidateCode", 								validateCode);
		 // a 10-character value is treated as a personal ID, anything else as a record number
		 if(idOrHp.length() == 10)
		 {
			 paraHashMap.put("ctl00$ContentPlaceHolder1$g_type", 					"RadioButton_RegType_R");
			 paraHashMap.put("ctl00$ContentPlaceHolder1$g_id", 								"RadioButton_UsePID");
			 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_PID", 							idOrHp);		 
		 }
		 else
		 {
			 paraHashMap.put("ctl00$ContentPlaceHolder1$g_type", 					"RadioButton_RegType_R");
			 paraHashMap.put("ctl00$ContentPlaceHolder1$g_id", 								"RadioButton_UseOID");
			 paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_OID", 							idOrHp);
		 }
		
		// Results arrive later through the callback, not as a return value.
		getOnLineBookingStep3 = new GetOnLineBookingStep3().execute();
	}
		
	
	/**
	 * Posts the filled form with the saved cookie and turns the reply HTML into the backResult
	 * list.
	 */
	private class GetOnLineBookingStep3 extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... unused) {
			String returnString = "";
			String message = "";
			
			TaskParams configureParams = new TaskParams();		
			configureParams.setUrlString(step1UrlString);
			configureParams.setTag(101);
			configureParams.setParams(paraHashMap);		
			// The Referer and Cookie tie this POST to the session that issued the validation
			// image.
			configureParams.getHeader().put("Referer",step1UrlString);
			configureParams.getHeader().put("Cookie",cookie);
			
			try {
				TaskReturn taskreturn = NetworkHelper.post(configureParams);
				nslog(String.valueOf(taskreturn.getResponseCode()));
				if(taskreturn.getResponseCode() == 200)
				{
					// Cleared on every 200 reply, so results of an earlier attempt never mix with
					// this one.
					backResult.clear();
					// A known generic error page is swapped for a fixed explanatory message,
					// making backResult hold exactly one entry.
					if(taskreturn.getResponseMessage().indexOf("很抱歉，系統發生異常，造成不便，敬請見諒。") > -1)
					{
						backResult.add("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽 02-12345678~9 服務檯查詢");
						
					}
					else 
					{
						// Takes the text after the second '>' following the exception label's id,
						// up to the next '<'; a missing label throws and ends in the step-two
						// error callback.
						returnString=taskreturn.getResponseMessage().split("ctl00_ContentPlaceHolder1_Label_ExceptionMessage")[1].split(">")[2].split("<")[0];
						
						// Text of one character or less is taken as an empty exception label,
						// meaning the booking may have gone through.
						if(returnString.length() > 1)
						{
							backResult.add(returnString);
						}
						else 
						{
							// Every piece after the first follows one success label, and its text
							// runs from the first '>' to the next '<'.
							String[] successParts = taskreturn.getResponseMessage().split("ctl00_ContentPlaceHolder1_Label_Success");
							for (int index = 1; index < successParts.length; index++) 
							{

								message = successParts[index].split(">")[1].split("<")[0];
								backResult.add(message);
							}
							
						}
					}
					
					// One entry means an error message, while zero or several success lines report
					// finish, so a real success with a single label would be reported as an error.
					if(backResult.size() == 1)
						parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Error);
					else
						parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Finish);
				}
				else
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep2_Error);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			
		}
	}
	
	
	/**
	 * Downloads the validation image with its own connection so that connection's Set-Cookie
	 * header can be read, then signals that the user can type the code.
	 */
	private class Step2GetValidateCode extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... unused) {
			nslog("Start to get image!!");

			try {
				URL url = new URL(NetworkHelper.route("https://webreg.hospital.example/ValidateCode/ValidDateImage.aspx"));
				URLConnection connection = url.openConnection();
				connection.setRequestProperty("User-agent", "Web-Sniffer (+web-sniffer.net)");
				connection.setRequestProperty("Referer", 		step1UrlString);
				connection.setRequestProperty("Connection", 	"Keep-Alive");
				
				// decodeStream returns null for undecodable data, and the later compress call then
				// throws and reports the step-one error.
				Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
				
				try {
					
					// Mode 0 is private and overwrites any earlier booking.png, so each stage-two
					// run replaces the image on screen.
					FileOutputStream fOut = 		context.openFileOutput("booking.png", 0);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.close();

					nslog("save new page");
					
					
					// keep the session cookie handed out with the validation image
					Map<String, List<String>> map = connection.getHeaderFields();
					// When several Set-Cookie values arrive, the loop keeps only the last one,
					// with its attributes included.
					for (String key : map.keySet()) {
						if("Set-Cookie".equalsIgnoreCase(key))
						{
							List<String> values = map.get(key);
							for(String v: values)
							{
								cookie = v;
							}
						}
					}

					// This finish code is the signal for the caller to show the image and later
					// call startToOnLineBookingStep2Data.
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Finish);
				} catch (IOException e) {
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
					e.printStackTrace();
				}
			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			
		}
	}
	
	
	
	/**
	 * Posts the date choice from stage one and captures the next page's view-state fields for the
	 * final form.
	 */
	public class GetOnLineBookingStep2 extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... unused) {
			TaskParams configureParams = new TaskParams();		
			configureParams.setUrlString(step1UrlString);
			configureParams.setTag(101);
			configureParams.setParams(paraHashMap);		
			
			try {
				TaskReturn taskreturn = NetworkHelper.post(configureParams);
				nslog(String.valueOf(taskreturn.getResponseCode()));
				if(taskreturn.getResponseCode() == 200)
				{
					// Each split takes the text between the field's value=" and the next quote; a
					// missing field throws and is reported as the step-one error.
					viewState = taskreturn.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
					eventValidation = taskreturn.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
					// The image is fetched only after the state is stored, so the finish signal
					// comes after viewState and eventValidation are set.
					getOnLineBookingStep2ValidateCode = new Step2GetValidateCode().execute();
				}
				else
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			
		}
	}
	
	
	
	/**
	 * Fetches the booking page and checks that the requested date is offered before building the
	 * date-selection POST.
	 */
	private class GetOnLineBookingStep1 extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... unused) {

			TaskParams configureParams = new TaskParams();
			
			configureParams.setUrlString(step1UrlString);
			configureParams.setTag(101);

			try {
				TaskReturn taskreturn = NetworkHelper.get(configureParams);
				if(taskreturn.getResponseCode() == 200)
				{
					
					// The date is found by a plain substring search of the HTML, so any matching
					// text on the page passes this check.
					String remedyDate = paraValue.get(0);
					if(taskreturn.getResponseMessage().indexOf(remedyDate) > -1)
					{
						// State is read from this fresh page, because the server rejects a form
						// posted with stale view-state values.
						String pageViewState = taskreturn.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
						String pageEventValidation = taskreturn.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
						
						paraHashMap.clear();
						paraHashMap.put("__EVENTTARGET", 															"");
						paraHashMap.put("__EVENTARGUMENT", 															"");
						paraHashMap.put("__LASTFOCUS", 																"");
						paraHashMap.put("__VIEWSTATEENCRYPTED", 													"");
						paraHashMap.put("__VIEWSTATE", 																pageViewState);
						paraHashMap.put("__EVENTVALIDATION", 														pageEventValidation);
						paraHashMap.put("ctl00$DropDownList1", "功能選擇");
						paraHashMap.put("ctl00$ContentPlaceHolder1$RadioButtonList_remedyDate", 					remedyDate);
						paraHashMap.put("ctl00$ContentPlaceHolder1$Button_NextStep", "下一步 >>");
						// Stage two posts the map filled just above, so nothing may clear it
						// before that task runs.
						getOnLineBookingStep2 = new GetOnLineBookingStep2().execute();
					}
					else
					{
						parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate);
						
					}
				}
				else
					parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			} catch (Exception e) {
				nslog(e.getMessage());
				parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingStep1_Error);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);

			
		}
	}

}
