/*
 * Lists the stored appointment reminders and lets the user remove one or add another. onCreate
 * loads the reminders through RemindHelper, then fills a ListView whose adapter draws one row per
 * reminder plus a last row holding an add button that opens RemindDataSetup. Tapping a reminder
 * row stores its index in nowSelectIndex and shows a confirm dialog; confirming looks the reminder
 * up by that index and removes it behind a progress dialog. The lifecycle methods use cf, created
 * in onCreate, to keep the service running or stop it, and back, home and the return button all go
 * to MainMenu and finish this activity.
 */
package com.dradetor.mobile.hospital.shutien.remind;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

public class RemindDataList extends CommonFunctionCallBackActivity {
    private CommonFunction cf;
    private ListView base;
    public ProgressDialog statusShower = null;
    final Context context = this;

    /**
     * Number of stored reminders, refreshed in onCreate and addNewItem; the adapter treats the row
     * at this position as the add-button row.
     */
    private int totalItemCount;
    /**
     * Row picked in the list, -1 until a reminder row is tapped; the dialog's confirm handler
     * reads it to find the reminder to remove.
     */
    private int nowSelectIndex;

    RemindHelper remindHelper;

    @Override	
    public void onCreate(Bundle savedInstanceState) {
        
    	// Must run before setContentView, since Android rejects window features requested after
    	// content is set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.commonview);
        
        cf=new CommonFunction(getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterBookingClinicHourListActivityID,CommandPool.shutienHospitalID);
        // Sends keepAlive to the service once, when the screen is created.
        cf.sendMessageToService(CommandPool.keepAlive);
        
        Button returnButton = (Button) findViewById(R.id.ret);
        returnButton.setOnClickListener(this.returnToLastPage);
                
        remindHelper = new RemindHelper("tempPushID", this, "RemindPlst");
        // Loads the stored reminders first, so the size read below and each later getAllremind()
        // lookup see them.
        remindHelper.remindListReader();
        totalItemCount = remindHelper.getAllremind().size();

        nowSelectIndex = -1;
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {            		
        		// For reminder rows the row position equals the reminder's index in
        		// getAllremind().
        		nowSelectIndex = arg2;
        		ClinichRegisterItem it = remindHelper.getAllremind().get(arg2);
        		String msg = String.format(
        				"確定要取消 %d月%d日 %s%s醫師 的門診預約掛號?\n請注意，本功能僅為取消提醒，並不會取消門診，若是要取消門診掛號，請至\"查詢掛號\"功能取消。",
        				it.getsMonth(), it.getsDay(),it.getsDEPTNAME(),it.getDocName());
        			ShowAlertDialog777("取消提醒",msg);
        	}                    	
        });
        
        addNewItem();
    }
    
    @Override
    protected void onStart() 
    {
    	super.onStart();
    	// Re-checks the service each time the activity becomes visible; onResume does the same.
    	cf.checkService();
    	cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() 
    {
    	super.onStop();
    	// Stops the service here only when a page change was flagged, as callBackFunctionRestart
    	// does; onPause sends stopService every time.
    	if(cf.isGoToNextPage())
    		cf.sendMessageToService(CommandPool.stopService);
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() 
    {
       super.onResume();
       cf.checkService();
    }
    
    @Override
    protected void onPause() {
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	cf.stopIntent();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//If user hits back or home button,
    	//we return to last page
    	if(keyCode==KeyEvent.KEYCODE_BACK ||  
    			keyCode==KeyEvent.KEYCODE_HOME)
    	{
        	returnSelectPage();
        	// Swapping the key code keeps the superclass from running its own back handling after
        	// this activity has already navigated away and finished.
        	keyCode = KeyEvent.KEYCODE_0;
    	}
    	return super.onKeyDown(keyCode, event);
    }
        
    private View.OnClickListener returnToLastPage = new View.OnClickListener() { 
        @Override 
        public void onClick(View v) {
        	returnSelectPage();
        }
    };

    private void returnSelectPage() {
	      // Goes to MainMenu and finishes, so this list leaves the back stack.
	      Intent i = new Intent(); 
	      i.setClass(this, MainMenu.class); 
	      startActivity(i);
	      finish(); 
	}

    /**
     * Runs when the user cancels the removal progress dialog: it closes the dialog and leaves for
     * MainMenu.
     */
    protected void cancel(boolean b) {
    	statusShower.dismiss();
		returnSelectPage();
	}
    @Override
    public void callBackFunctionRestart() 
    {
       	super.callBackFunctionRestart();
    	Intent i= new Intent();
    	i.setClass(this, MainMenu.class); 
    	startActivity(i);
       	// Setting the flag makes onStop send stopService as this activity goes away.
       	if(cf!=null) cf.setGoToNextPage(true);
  	 	finish();
    }

    public void addNewItem()
    {
    	// Closes a still-showing removal progress dialog before the list is rebuilt; statusShower
    	// stays null until a removal starts.
    	if(statusShower!=null) if(statusShower.isShowing()) statusShower.dismiss();
    	totalItemCount = remindHelper.getAllremind().size();
        // Only the length matters: the entries stay null and getView reads reminders from
        // remindHelper. One slot is added for the add-button row, so 2 reminders give 3 rows,
        // positions 0 and 1 for reminders and 2 for the button.
        String[] adapterData = new String[totalItemCount+1];

        base.setAdapter(new MyCustomAdapter(this, R.layout.registerlistitem, adapterData));
    }

    /**
     * Opens RemindDataSetup to create a reminder and finishes this list.
     */
    private void goToNextPage() {
		Intent i = new Intent(); 
        i.setClass(this, RemindDataSetup.class); 
        startActivity(i);
        finish(); 		
	}   

    private void getBookingList() {
		Intent i = new Intent();
		i.setClass(this, OnLineBookingReaderDataInput.class);
		i.putExtra("type", "123");
		startActivity(i);
		finish();
	}

    
    /**
     * Ignores its String items and inflates a fresh reminditem row for every position, without
     * reusing convertView.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.reminditem, parent, false);
                    
            // the extra last row holds the "add new remind" button
            if(position==totalItemCount){
            	LinearLayout memoArea = (LinearLayout) row.findViewById(R.id.memoArea);
                memoArea.setVisibility(View.GONE);
                	ImageButton imageButton = (ImageButton) row.findViewById(R.id.addNewRemind);
                	imageButton.setVisibility(View.VISIBLE);
                	imageButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							//切換頁面
			        		goToNextPage();
						}
                	});
            }else{
            	// Here position is below totalItemCount, so it indexes a stored reminder.
            	ClinichRegisterItem it = remindHelper.getAllremind().get(position);
                TextView remindIndex = (TextView) row.findViewById(R.id.remindIndex);
                // Numbers rows from one, so position 0 reads 提醒 1.
                remindIndex.setText(String.format("提醒 %d", position+1));

                TextView dateString = (TextView) row.findViewById(R.id.dateString);
                int year = it.getsYear();
                // Years under 1000 get 1911 added, so 105 becomes 2016; four-digit years pass
                // unchanged.
                year = (year<1000)?year+1911:year;
                dateString.setText(String.format("%d年%d月%d日 %s", year, 
                		it.getsMonth(), it.getsDay(),it.getWeekName()));
                TextView timeString = (TextView) row.findViewById(R.id.timeString);
                // getsVIST() counts from one, so a value of 1 selects timeList[0].
                timeString.setText(CommandPool.timeList[it.getsVIST()-1]);
                
                TextView deptName = (TextView) row.findViewById(R.id.deptName);
                deptName.setText(it.getsDEPTNAME());

                TextView docName = (TextView) row.findViewById(R.id.docName);
                docName.setText(String.format("%s 醫師", it.getDocName()));

                TextView registerNo = (TextView) row.findViewById(R.id.registerNo);
                registerNo.setText(String.format("看診號碼: %d", it.getRegisterNo()));

                TextView remindNo = (TextView) row.findViewById(R.id.remindNo);
                remindNo.setText(String.format("提醒號: %d", it.getRemindNo()));
            }        
            return row;
        }
    }//end of MyCustomAdapter

    /**
     * Builds the confirm dialog for the tapped reminder; only the neutral button acts, while the
     * positive button's empty listener just lets the dialog close.
     */
    private void ShowAlertDialog777(String s,String msg)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(s);
		builder.setMessage(msg);

    	DialogInterface.OnClickListener onClick=new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {				
				cf.nslog("Cancal it");
				// This listener gets no row position, so it reads the index stored when the row
				// was tapped.
				ClinichRegisterItem it = remindHelper.getAllremind().get(nowSelectIndex);
				cancalRemindItem(it);
			}			
		};
    	
    	DialogInterface.OnClickListener cancalIt = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
	    	
	    };
	    	
		builder.setPositiveButton("取消", cancalIt);
		builder.setNeutralButton("確定", onClick);
		builder.show();
    	
    }
    
	private void cancalRemindItem(ClinichRegisterItem it) {
		// Shows an indeterminate, cancelable progress dialog; cancelling it calls cancel(true),
		// which dismisses it and returns to MainMenu.
		statusShower = 
			ProgressDialog.show(RemindDataList.this, "刪除提醒", "刪除提醒作業進行中，請稍候", true,
					true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
		// Removal starts only after the progress dialog is up; this activity is passed along with
		// the reminder to remove.
		remindHelper.remindListRemove(this, it);
	}
}
