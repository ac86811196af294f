package com.dradetor.mobile.hospital.shutien.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {
	 final Context context = this;
	 Bitmap bmImg;
	 private CommonFunction cf ;
	 private ArrayList<String> inputParameter ;
	 /**
	  * The order sets each field's index: 0 is the ID field and 1 is the code field. That index is
	  * stored in the tag as 1000+i and used in allInput and inputParameter.
	  */
	 int[] allButton = {R.id.idNO,R.id.videoCode};
	 public ProgressDialog statusShower = null;
	 boolean isTest = false ;
	 /**
	  * Holds 1 for each filled field; only indices 0 and 1 are ever read or written.
	  */
	 int[] allInput ={0,0,0,0};

	    private View.OnClickListener returnToLastPage = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				returnSelectPage();
			}
	    	
	    };
	    
	    private View.OnClickListener functionButton = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sure and renew buttons carry their own resource id as their tag, so the
				// switch can match R.id constants.
				int ID = Integer.parseInt(v.getTag().toString());
				switch(ID)
				{

				case R.id.renew:
					
					// Clears both labels and resets both flags, so the fields must be entered
					// again before sure passes the check.
					for(int i =0;i  <allButton.length;i++)
					{
						((Button)findViewById(allButton[i])).setText("");			
						allInput[i]=0;
					}
					break;
					
				case R.id.sure:
					// The same list object is reused on every submit, so it is cleared first to
					// stop values from piling up.
					inputParameter.clear();

					// Both fields must have been filled in
					if((allInput[0]+allInput[1])==2){
						// Values are added in allButton order, so the service receives the ID
						// first and the code second.
						for(int i =0;i  <allButton.length;i++)
						{
							String str = ((Button)findViewById(allButton[i])).getText().toString();
							inputParameter.add(str);
							
						}
						statusShower= ProgressDialog.show(OnLineBookingReaderDataInput.this, "查詢預約掛號","等待預約掛號資訊", true, true, new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								cancel(true);
								
							}
						});
						
						// Touching outside the dialog does nothing, but Back still cancels it,
						// which runs cancel and leaves for the main menu.
						statusShower.setCanceledOnTouchOutside(false);
						Bundle bundle = new Bundle();
						bundle.putStringArrayList(CommandPool.onLinebookingReaderParams, inputParameter);
						// intenType tells the service which task to run; onCreate sends the same
						// key with AsyncTask_OnlineBookingReader to fetch the code image.
						bundle.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBookingReader_AfterGetDataInput);
						cf.sendMessageToService(bundle);

						
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage("欄位不可空白");
						builder.setCancelable(false);
						builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
			
						}
						});
	
									
						
						builder.create().show(); 

					}
					break;
				
				}
			}
		};
	
	
	private View.OnClickListener inputDataDialog = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			final LayoutInflater li = LayoutInflater.from(context);
			final View view = li.inflate(R.layout.datainputdialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(view);
			
			TextView txview =(TextView)view.findViewById(R.id.textView1);
			final EditText userInput = (EditText) view.findViewById(R.id.editTextDialogUserInput);
			DigitsKeyListener dk = new DigitsKeyListener(false, true);
			// The tag is 1000+index, so subtracting 1000 gives 0 for the ID prompt and 1 for the
			// code prompt.
			int ID = Integer.parseInt(v.getTag().toString());
			switch(ID-1000)
			{

				case 0:
					txview.setText("請輸入病歷號或是身分證號");
					break;
				case 1:
					txview.setText("請輸入驗證碼");
					break;
			}

			builder.setCancelable(false);
			builder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				((Button)v).setText(userInput.getText());
				// Only this branch raises a field's flag, and only for text that is not blank
				// after trimming; renew is the only place that lowers it.
				if(!userInput.getText().toString().trim().equals(""))
				{
					allInput[Integer.parseInt(v.getTag().toString())-1000] = 1 ;
				}
				
				}
			})
			.setNegativeButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
			});
			AlertDialog hidden = builder.create();
			hidden.show();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.onlinebookingreaderdatainput);
		// Stays up until the service's first callBackFunction reply, which dismisses it for any
		// command.
		statusShower= ProgressDialog.show(this, "預約掛號","資料準備中", true, true, new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
				
			}
		});
	    
	    inputParameter = new ArrayList<String>();
	    cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID, CommandPool.shutienHospitalID);
		Bundle bundle = new Bundle();
		// The list is still empty here; the image request sends no user values.
		bundle.putStringArrayList(CommandPool.onLinebookingReaderParams, inputParameter);
		// Ask the service for the verification code image
		bundle.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBookingReader);
		cf.sendMessageToService(bundle);

	    
	
	    ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);

	    for(int i =0;i<allButton.length;i++)
	    {
	      final Button butCancel =  (Button)findViewById(allButton[i]);
	      butCancel.setOnClickListener(inputDataDialog);
	      butCancel.setTag(1000+i);
	    }
	    int[] allFunction = {R.id.sure,R.id.renew};
	    for(int i = 0;i < allFunction.length;i++)
	    {
		      final ImageButton btn =  (ImageButton)findViewById(allFunction[i]);
		      btn.setOnClickListener(functionButton);
		      btn.setTag(allFunction[i]);
	    }
	    if(isTest)
    	{
    		String[] test={"00033919"};
    		for(int i =0;i  <allButton.length;i++)
    		{
    			((Button)findViewById(allButton[i])).setText(test[i]);	
    			allInput[i]=1;

    		}
    	}
	
	  }
	@Override
	protected void onStart()
	{
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// The service is stopped only when no next page is opening;
		// callBackFunctionArrayListString sets the flag before it moves on.
		if(!cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
	}
    @Override
    protected void onPause() {
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}
    // Back and home return to the main menu; the key is then passed on as code 7
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean isReturn = false ;
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		returnSelectPage();
    		isReturn = true ;
    	}
    	if(keyCode == KeyEvent.KEYCODE_HOME)
    	{
    		returnSelectPage();
    		isReturn = true ;
    	}
    	return super.onKeyDown(isReturn ? 7 : keyCode, event);
    }
    /**
     * Unlike the rest-list screen, this one opens MainMenu without a "type" extra.
     */
    public void returnSelectPage()
    {
    	Intent intent = new Intent();
		intent.setClass(this, MainMenu.class);
		
		startActivity(intent);
		finish();

    }
	/**
	 * Used by both progress dialogs: cancelling either one abandons the lookup and returns to the
	 * main menu.
	 */
	protected void cancel(boolean isCancel)
	{
		statusShower.dismiss();
		returnSelectPage();
	}
	@Override
	public void callBackFunction(int command) {
		super.callBackFunction(command);
		if (statusShower.isShowing()) {
			statusShower.dismiss();
		}
		// Verification code image is ready
		if(command == CommandPool.isGetStartOnlineBookingReader_step1_Finish)
		{
			
			FileInputStream fis;
			try {
				// The image is read from the app's private files directory; a missing file raises
				// an IOException that is only logged, so the view stays unchanged.
				fis = context.openFileInput("booking.png");
				Bitmap bmpPhoto = BitmapFactory.decodeStream(fis);
				fis.close();
		     	ImageView image = (ImageView)findViewById(R.id.videoCodeImage); 
		     	image.setImageBitmap(bmpPhoto);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		// Verification code could not be fetched
		if(command == CommandPool.isGetStartOnlineBookingReader_step1_Error)
		{
			ShowAlertDialog(5);
		}
		
		
	}
	@Override
	public void callBackFunctionArrayListString(ArrayList<String> data) {
		
		if (statusShower.isShowing()) {
			statusShower.dismiss();
		}	
		// The first element is a numeric status. On error the second element is the message, and
		// only the text before its first comma is shown.
		if(Integer.parseInt(data.get(0))==CommandPool.isGetStartOnlineBookingReader_Error)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String st = data.get(1) ;
			String[] array_char = st.split(",");
			String x = array_char[0];
			// A message shorter than 4 characters gets three spaces on each side, so "X1" becomes
			// "   X1   ".
			if(x.length()<4)
			{
				x = String.format("   %s   ", x);
				
			}
			builder.setMessage(x);
			builder.setCancelable(false);
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
			});
			builder.create().show(); 
			
		}else{
			
			for(int i =0;i<data.size();i++)
			{
				cf.nslog(data.get(i));
			}
			Intent intent = new Intent();
			intent.setClass(this, OnLineBookingDataList.class);
			intent.putExtra(CommandPool.onLineBookingResult, data);
			// The flag is set before finish so that onStop does not send stopService while the
			// results screen takes over.
			cf.setGoToNextPage(true);
			finish();
			startActivity(intent);
		}
	}
	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		returnSelectPage();
	}
	/**
	 * Chooses the title and message by code and adds a single OK button; in this class only code
	 * 5, the transmission error, is passed in.
	 */
	private void ShowAlertDialog(int x)
	{
		   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   	
		   	switch(x)
		   	{
		  
		   	case 0:
		   		builder.setTitle("日期錯誤");
		   		builder.setMessage("選擇時間已過，請重新選擇");
		   		break;
		   	case 1:
		   		builder.setTitle("順序錯誤");
		   		builder.setMessage("請先選擇看診日期");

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

		   	case 5:
		   		builder.setTitle("傳輸錯誤");
		   		builder.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
		   		break;
		   	case 7:
		   		builder.setTitle("日期錯誤");
		   		builder.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");

		   	case 8:
		   		builder.setTitle("掛號失敗");
		   		builder.setMessage("可能原因有\n1.開放預約號已滿,請掛現埸號.\n2.當診可預約時間已超過,請掛現埸號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-12345678服務檯查詢");

		   		break;
		   	}
		   	builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				
					
				}
			});
		   	builder.show(); 
		   }
	
}
