/*
 * Runs a booking lookup against a clinic's registration web form in steps, each on an AsyncTask,
 * and reports every outcome through the Context cast to GetInternetDataCallBack. Creating the
 * object fetches the query page and keeps its __VIEWSTATE and __EVENTVALIDATION tokens and the
 * session cookie. It then downloads the verification image into the private file booking.png. Once
 * the user has typed an id and the code, startToOnLineBookingReaderAfterDataInput posts the form,
 * and analysisCancalString turns the reply into rows in backResult while preparing paraHashMap for
 * a cancel. startToOnLineBookingCancel depends on a successful query and fills cancalResult; both
 * result lists start with a CommandPool code written as text.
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
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class ShutienOnLineBookingReaderHelper {
	private Context context;
    private ArrayList<String> paraValue;
    private boolean isGetInternetData;
    /**
     * Result of the last query: element 0 is a CommandPool code as text; on error element 1 is a
     * message, on success each later element is one booking row ending in a newline.
     */
    private ArrayList<String> backResult;
    /**
     * Result of the last cancel: a code, then either a message or a copy of the refreshed query
     * rows from backResult.
     */
    private ArrayList<String> cancalResult;
    /**
     * Hidden form tokens and cookie taken from the first GET and sent back by the query POST; the
     * fresh tokens in later replies go straight into paraHashMap instead.
     */
    private String viewState;
    private String eventValidation;
    private String sessionString;
    
    public AsyncTask<Void, Void, Void> startOnLineBookingReader;
    public AsyncTask<Void, Void, Void> getValidateCode;
    public AsyncTask<Void, Void, Void> getOnLineBookingReader;
    public AsyncTask<Void, Void, Void> getOnLineBookingCancal;
    
    GetInternetDataCallBack parentFunction;
    /**
     * Form fields of the next POST: built by the query setup, rebuilt by a successful parse, and
     * given one extra key by a cancel.
     */
    HashMap<String, String>  paraHashMap = new HashMap<String, String>();
    
    public ArrayList<String> getCancalResult() {
		return cancalResult;
	}

	public void setCancalResult(ArrayList<String> cancalResult) {
		this.cancalResult = cancalResult;
	}

	public ShutienOnLineBookingReaderHelper(Context context,ArrayList<String> paraValue){
    	
        setContext(context);

        setGetInternetData(false);
        
        // Throws ClassCastException unless the Context implements GetInternetDataCallBack, which
        // receives every result code.
        parentFunction=(GetInternetDataCallBack) context;
        
        setParaValue(paraValue);
        setBackResult(new ArrayList<String>());
        
        cancalResult = new ArrayList<String>();

        // The first step starts at once, so the caller only waits for the image callback.
        startToOnLineBookingReader(paraValue);
    }
	
	

    public void startToOnLineBookingReader(ArrayList<String> paraValue){

        setParaValue(paraValue);

        startOnLineBookingReader = new StartOnLineBookingReader().execute();
    }
    
    /**
     * Needs the first step to have finished so viewState, eventValidation and sessionString are
     * set; element 0 of paraValue is the id the user typed and element 1 the code read from the
     * image.
     */
    public void startToOnLineBookingReaderAfterDataInput(ArrayList<String> paraValue){
        setParaValue(paraValue);
        
        String idString = paraValue.get(0);
        String codeString = paraValue.get(1);
        
        paraHashMap.clear();
        paraHashMap.put("__EVENTTARGET","");
		paraHashMap.put("__EVENTARGUMENT","");
		paraHashMap.put("__LASTFOCUS","");
		paraHashMap.put("__VIEWSTATEENCRYPTED","");
		paraHashMap.put("__VIEWSTATE",viewState);
		paraHashMap.put("__EVENTVALIDATION",eventValidation);
		// These values are the page's own control texts posted back unchanged: the dropdown's
		// default choice and the query button's caption, which marks that button as the one
		// pressed.
		paraHashMap.put("ctl00$DropDownList1","功能選擇");
		paraHashMap.put("ctl00$ContentPlaceHolder1$Button_PID","掛號查詢");
		paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_ValidateCode",codeString);
		
		
		// A 10-character id goes into TextBox_PID with RadioButton1; any other length, such as 8,
		// goes into TextBox_OID with RadioButton2.
		if (idString.length()==10){
			paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_PID",idString);
			paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_OID","");
			paraHashMap.put("ctl00$ContentPlaceHolder1$QueryID","RadioButton1");
		}else {
			paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_PID","");
			paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_OID",idString);
			paraHashMap.put("ctl00$ContentPlaceHolder1$QueryID","RadioButton2");
		}

        getOnLineBookingReader = new GetOnLineBookingReaderStep2().execute();
        
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<String> getParaValue() {
        return paraValue;
    }

    public void setParaValue(ArrayList<String> paraValue) {
        this.paraValue = paraValue;
    }


    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public void setBackResult(ArrayList<String> backResult) {
        this.backResult = backResult;
    }

    public ArrayList<String> getBackResult() {
        return backResult;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }


    private class StartOnLineBookingReader extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... params) {

            TaskParams taskParams = new TaskParams();

            taskParams.setUrlString("https://webreg.clinic.example/RegQuery.aspx");
            taskParams.setTag(101);

            /** request a internet connection */
            try {

                TaskReturn taskReturn = NetworkHelper.get(taskParams);

                if (taskReturn.getResponseCode()==200){
                	// Each token is the text after the marker up to the next quote; a missing
                	// marker leaves no index 1, and the resulting ArrayIndexOutOfBoundsException
                	// goes to the catch and to failed().
                	viewState = taskReturn.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
                    eventValidation = taskReturn.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
                    sessionString = taskReturn.getCookieString();
                    // The image request is chained only here, after the cookie is stored, because
                    // it sends that cookie.
                    getValidateCode = new Step2GetValidateCode().execute();
                }else{
                	failed();
                }
            } catch (Exception e) {
                nslog(e.getMessage());
                failed();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }

    /**
     * The page or the query failed: the screen gets 10141 with its message; the rows of an earlier
     * query must not go out with it.
     */
    private void failed() {
        backResult.clear();
        backResult.add(String.valueOf(CommandPool.isGetStartOnlineBookingReader_Error));
        backResult.add("操作失敗，請檢查輸入的內容是否正確或是網路可否正常使用");
        parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_Error);
    }

    /** The cancel did not go through: 10151, then the rows of the query, which still stand. */
    private void cancelRefused() {
        cancalResult.clear();
        cancalResult.add(String.valueOf(CommandPool.isGetStartOnlineBookingCancal_Error));
        for (int i = 0; i < backResult.size(); i++) {
            cancalResult.add(backResult.get(i));
        }
        parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancal_Error);
    }

    /**
     * The null check is there because the catch blocks pass getMessage(), which can be null.
     */
    public void nslog(String messString){
        if (messString != null)
            Log.d(this.getClass().getSimpleName(),messString);
    }
    
    private class Step2GetValidateCode extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... params) {
            nslog("Start to get image!!");  
            Bitmap bitmap;
            InputStream inputStream;
            try {
					URL aURL = new URL(NetworkHelper.route("https://webreg.clinic.example/ValidateCode/ValidDateImage.aspx"));
				
					URLConnection yc = aURL.openConnection();
					yc.setRequestProperty("User-agent", "Web-Sniffer (+web-sniffer.net)"); 
					yc.setRequestProperty("Referer", "https://webreg.clinic.example/RegQuery.aspx");
					yc.setRequestProperty("Connection","Keep-Alive");
					// Sends the cookie from the first GET, so the image is fetched in the same
					// cookie session as the page and the later POSTs.
					yc.setRequestProperty("Cookie", sessionString);
				    inputStream = yc.getInputStream();
				    bitmap= BitmapFactory.decodeStream(inputStream);
				    
				    // MODE_PRIVATE replaces any earlier booking.png in the app's private files, so
				    // only the latest image is kept.
				    FileOutputStream file= context.openFileOutput("booking.png", Context.MODE_PRIVATE);


				    // PNG is lossless, so the quality argument of 100 has no effect.
				    bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
                    file.close();
                    nslog("save new page");
				    // The callback runs on this background thread, not on the UI thread.
				    parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_Finish);
            } catch (IOException e) {
                	// Only an IOException reports step1_Error; any other exception below is just
                	// logged and the caller gets no callback.
                	parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_step1_Error);
                e.printStackTrace();

            }catch (Exception e) {
                nslog(e.getMessage());
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }
    
    
    private class GetOnLineBookingReaderStep2 extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... params) {

            TaskParams taskParams = new TaskParams();

            taskParams.setUrlString("https://webreg.clinic.example/RegQuery.aspx");
            taskParams.setTag(101);
            // Posts the fields built by startToOnLineBookingReaderAfterDataInput together with the
            // Referer and cookie of the first page.
            taskParams.setParams(paraHashMap);
            
            taskParams.getHeader().put("Referer", "https://webreg.clinic.example/RegQuery.aspx");
            taskParams.getHeader().put("Cookie", sessionString);

            
            
            /** request a internet connection */
            try {

                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                
                nslog(String.valueOf(taskReturn.getResponseCode()));
                
                // Only a 200 reply is parsed; other codes are logged and the task ends with no
                // callback.
                if (taskReturn.getResponseCode()==200){
                	// true means rows were read into backResult; false means backResult holds the
                	// error code and a message.
                	if (analysisCancalString(taskReturn.getResponseMessage())){
                		parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_Finish);
                	}else {
						parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingReader_Error);
					}
                    
                }
                    
            } catch (Exception e) {
            	nslog(e.getMessage());
            	// Parse errors thrown inside analysisCancalString, such as a missing marker, also
            	// land here and replace backResult with the fixed failure message.
            	failed();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }

    }
    
    /**
     * Returns true only when the page shows neither the generic error text nor an exception label
     * message; backResult is cleared first so it holds only this page's result.
     */
    public boolean analysisCancalString(String htmlString){
    	boolean dataInputMessageError =false;
    	backResult.clear();
    	/**看搜尋結果是否正常,如果不正常,回傳錯誤訊息*/
    	int exceptionCode = htmlString.indexOf("很抱歉，系統發生異常，造成不便，敬請見諒。");
		// The searched text is the site's generic apology for a system error; finding it anywhere
		// makes the whole reply an error.
		if (exceptionCode>-1){
			backResult.add(String.valueOf(CommandPool.isGetStartOnlineBookingReader_Error));
			backResult.add("操作失敗，請檢查輸入的內容是否正確或是網路可否正常使用");
			
		}else {
			
			//先去找有沒有異常字串,如果找得到,就變成exception Ctrl 的字
			String exCtrlString = "ctl00_ContentPlaceHolder1_Label_Exception";
			
			// Takes the third piece after splitting the text following the label id on '>', up to
			// '<'; for a tail such as "><b>msg</b>" that piece is "msg</b", giving "msg".
			String exceptionString = htmlString.toString().split(exCtrlString)[1].split(">")[2].split("<")[0];
			
			// A label text of length 0 or 1 counts as no message.
			if (exceptionString.length()>1){
				backResult.add(String.valueOf(CommandPool.isGetStartOnlineBookingReader_Error));
				backResult.add(exceptionString);
			}else {
				dataInputMessageError = true;

            	// These locals shadow the fields, so the fields keep the first page's tokens and
            	// only paraHashMap gets the fresh ones.
            	String viewState = htmlString.toString().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];

            	String eventValidation = htmlString.toString().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
            	// [$] matches a literal dollar sign, since split takes a regex in which $ is an
            	// anchor; pieces 1 and 2 follow the first two TextBox_ controls in page order.
            	String ctl00_ContentPlaceHolder1 = "ctl00[$]ContentPlaceHolder1[$]TextBox_";
            	String[] stringArray = htmlString.toString().split(ctl00_ContentPlaceHolder1);
            	
            	String pidString = stringArray[1].split("value=\"")[1].split("\"")[0];
            	String oidString = stringArray[2].split("value=\"")[1].split("\"")[0];


            	
            	// Rebuilt without the validate code, query button or QueryID, so the map is ready
            	// for the one button key a cancel adds.
            	paraHashMap.clear();
        		paraHashMap.put("__EVENTTARGET","");
        		paraHashMap.put("__EVENTARGUMENT","");
        		paraHashMap.put("__LASTFOCUS","");
        		paraHashMap.put("__VIEWSTATEENCRYPTED","");
        		paraHashMap.put("__VIEWSTATE",viewState);
        		paraHashMap.put("__EVENTVALIDATION",eventValidation);
        		paraHashMap.put("ctl00$DropDownList1","功能選擇");

        		paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_PID",pidString);
        		paraHashMap.put("ctl00$ContentPlaceHolder1$TextBox_OID",oidString);
            	
            	backResult.add(String.valueOf(CommandPool.isGetStartOnlineBookingReader_Finish));
            	/**分析搜尋的結果,並可以執行取消掛號的功能*/
            	
            	String[] dataCancal = htmlString.toString().split("已經開診,無法網路取消");
            	
            	for (int i = 1; i < dataCancal.length; i++) {
            		// These rows get 0 where an id would be; pieces 2, 4 … 14 of the split on '>'
            		// give seven cells, so a row reads "0,a,b,c,d,e,f,g\n".
            		StringBuilder item = new StringBuilder("0,");
            		String[] subItem = dataCancal[i].split(">");
            		
            		for (int j = 2; j < 16; j+=2) {
            			item.append(subItem[j].split("<")[0]);
            			
            			if (j==14) item.append("\n");
            			else item.append(",");
            		}
            		
            		backResult.add(item.toString());
				}
            	
            	String backString = "ctl00[$]ContentPlaceHolder1[$]GridView_RegResult";
            	String[] data = htmlString.toString().split(backString);
            	
            	for (int i = 1; i < data.length; i++) {
            			// Each piece starts right after a GridView_RegResult control name; the
            			// text up to the first quote is the suffix that startToOnLineBookingCancel
            			// appends to rebuild that name.
            			StringBuilder item = new StringBuilder(data[i].split("\"")[0]); //分析id
                		item.append(",");
                		String[] subItem = data[i].split(">");
                		
                		// Odd pieces 3 to 15 give seven cells, so a row reads "id,c1,…,c7\n",
                		// matching the rows above.
                		for (int j = 3; j < 16; j+=2) {
                			item.append(subItem[j].split("<")[0]);
                			
                			if (j==15) item.append("\n");
                			else item.append(",");

                		}
                		
                		backResult.add(item.toString());

                		
					}
			}		
		}
		
		return dataInputMessageError;
    }
    
    /**
     * Relies on a successful query, so that paraHashMap holds the fresh tokens; id is the first
     * field of a cancellable row in backResult.
     */
    public void startToOnLineBookingCancel(String id){
    	String finalString = String.format("ctl00$ContentPlaceHolder1$GridView_RegResult%s", id);   	
		
		// The value is the cancel button's caption, posted so the server sees that row's button as
		// pressed.
		paraHashMap.put(finalString,"取消掛號");
		getOnLineBookingCancal = new GetOnLineBookingCancal().execute();
    }
    
    private class GetOnLineBookingCancal extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute(){

        }

        @Override
        protected Void doInBackground(Void... params) {

            TaskParams taskParams = new TaskParams();

            taskParams.setUrlString("https://webreg.clinic.example/RegQuery.aspx");
            taskParams.setTag(101);
            taskParams.setParams(paraHashMap);
            
            taskParams.getHeader().put("Referer", "https://webreg.clinic.example/RegQuery.aspx");
            taskParams.getHeader().put("Cookie", sessionString);

            
            
            /** request a internet connection */
            try {

                TaskReturn taskReturn = NetworkHelper.post(taskParams);
                
                nslog(String.valueOf(taskReturn.getResponseCode()));
                
                
                if (taskReturn.getResponseCode()==200){
                	nslog(taskReturn.getResponseMessage());
                	
                	cancalResult.clear();
                	
                	// Parsing also rebuilds backResult and paraHashMap from the page returned
                	// after the cancel, so a further cancel posts the newer tokens.
                	boolean isOk = analysisCancalString(taskReturn.getResponseMessage());
                    
                    if (isOk){
                    	// On success the list holds the query Finish code, a message saying the
                    	// cancel succeeded, then the whole refreshed query result including its
                    	// own code line.
                    	cancalResult.add(String.valueOf(CommandPool.isGetStartOnlineBookingReader_Finish));
                		cancalResult.add("取消掛號成功");
                		
                		for (int i = 0; i < backResult.size(); i++) {
							cancalResult.add(backResult.get(i));
						}
                		
                		parentFunction.getMessageFromSubClass(CommandPool.isGetStartOnlineBookingCancal_Finish);
                	}else {
                		// false covers both the generic error page and an exception label message.
                		cancelRefused();
					}
                	

                	
                }
                
            } catch (Exception e) {
            	nslog(e.getMessage());
            	cancelRefused();
            }

            return null;
        }

    }
    

}
