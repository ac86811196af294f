/*
 * Collects a patient's record or ID number and a verification code for an online clinic booking,
 * sends them to a background service, and reports the booking outcome. Each step button opens a
 * number-entry dialog. A confirmed entry fills a text field and marks that step in isReady. The
 * confirm button sends both values only when both steps are marked. The service replies through
 * callBackFunctionArrayListString with a result list or through callBackFunction with an error
 * code, and both dismiss the progress dialog shown at submission. A successful result stores the
 * assigned number and a reminder number on the selected clinic item, adds it to the reminder list
 * once acknowledged, and leaves through returnSelectPage.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.remind.RemindHelper;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class OnLineBookingSetupDataInputV2 extends CommonFunctionCallBackActivity {

    
    private ApplicationShare share;
    private CommonFunction cf;
    /**
     * backResult is read by ShowAlertDialog case 6 and by showResultString, so it must be set by
     * the list callback before either runs.
     */
    private ArrayList<String> inputParameter,
                                backResult;     //Save result from service
    
    /** 輸入狀態 0,1: 步驟3、步驟4 是否已輸入
    
     */
    int[] isReady = {0,0,0};
    
    /**
     * Runs from the progress dialog's cancel listener; the boolean argument is ignored and only
     * the dialog is dismissed.
     */
    protected void cancel(boolean cancel){
        statusShower.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onPause() {
        // The service is told to stop before the superclass pause runs, and onResume calls
        // checkService again when the screen comes back.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        cf.stopIntent();
    }

        private String pushID;
        private RemindHelper remindHelper;
        ClinichRegisterItem nowSelectItem;
        /**
         * Set from the "type" extra: any value other than 0 makes leaving just finish this screen,
         * while 0 opens MainMenu first.
         */
        private boolean returnToClinicList;
        @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
            // While the progress dialog is showing, Back only closes it; otherwise Back or Home
            // leaves through returnSelectPage.
            if(statusShower !=null){
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(statusShower.isShowing())) {
                    statusShower.dismiss();
                    cf.nslog("back");
                }else if((keyCode == KeyEvent.KEYCODE_HOME)||(keyCode == KeyEvent.KEYCODE_BACK)){
                    returnSelectPage();
                    // The key code is swapped before reaching the superclass, so the default Back
                    // handling does not act on a key already handled here.
                    keyCode = KeyEvent.KEYCODE_0;
                }
            }else if((keyCode == KeyEvent.KEYCODE_HOME)||(keyCode == KeyEvent.KEYCODE_BACK)){
		returnSelectPage();
                keyCode = KeyEvent.KEYCODE_0;
            }
            return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onCreate(Bundle icicle) 
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
	super.onCreate(icicle);
        setContentView(R.layout.onlinebookingsetupdatainputv2);

        cf = new CommonFunction(this.getClass().getSimpleName()
                ,this, false ,CommandPool.HospitalRegisterBookingClinicRegisterDataInputActivityID
                ,CommandPool.shutienHospitalID);
        share = (ApplicationShare)getApplication();
        // The helper gets the device token from the application's shared fcmHelper; context
        // already points to this activity because field initializers run before onCreate.
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context, "RemindPlst");
        inputParameter = new ArrayList();
        
        ((TextView)findViewById(R.id.step3Text)).setTextColor(Color.BLACK);
        ((TextView)findViewById(R.id.step3Text)).setTextColor(Color.BLACK);
        // The verification image is read from booking.png in the app's private files; if the file
        // is absent the stack trace is printed and the image view stays empty.
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(context.openFileInput("booking.png"));
            ((ImageView)findViewById(R.id.videoCode1)).setImageBitmap(bitmap);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        // Both step buttons share one listener, which tells them apart by their view tag.
        int[] step = {R.id.step3, R.id.step4};
        for(int i=0;i<step.length;i++){
            ((ImageButton)findViewById(step[i])).setOnClickListener(inputDataDialog);
        }
        // The launching intent must carry extras holding the selected clinic item; it is later
        // given the booking numbers and stored as a reminder.
        nowSelectItem = getIntent().getExtras().getParcelable(CommandPool.onLineBookingStep1Result);
        int type = getIntent().getExtras().getInt("type");
        if(type==0)
            returnToClinicList = false;
        else
            returnToClinicList = true;
        // The three action buttons share one listener keyed on their tag: 4 submits, 5 clears, and
        // any other tag leaves the screen.
        int[] send = {R.id.sure,R.id.cancel,R.id.ret};
        for(int i=0;i<send.length;i++){
            ((ImageButton)findViewById(send[i])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be a decimal integer string, otherwise Integer.valueOf throws.
                int tag = Integer.valueOf(v.getTag().toString());
                switch(tag){
                    case 4:
                        // Each flag is 0 or 1, so a sum of 2 means both values were confirmed;
                        // with either missing the tap does nothing.
                        if((isReady[0]+isReady[1]) == 2){
                            // The progress dialog can be cancelled by Back, which runs
                            // cancel(true), but touching outside it does not cancel it.
                            statusShower = ProgressDialog.show(OnLineBookingSetupDataInputV2.this, "預約掛號", "資料準備中", true, true, 
                                    new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface cancel){
                                    cancel(true);
                                }
                            });
                            statusShower.setCanceledOnTouchOutside(false);
                            // The request bundle carries the step-2 task type and the two entered
                            // strings in field order, the record or ID number first and the code
                            // second.
                            Bundle para = new Bundle();
                            para.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBooking_Step2);
                            TextView txt1 = ((TextView)findViewById(R.id.step3Text));
                            TextView txt2 = ((TextView)findViewById(R.id.step4Text));
                            ArrayList<String> classPara = new ArrayList<String>();
                            classPara.add(txt1.getText().toString());
                            classPara.add(txt2.getText().toString());
                            
                            para.putStringArrayList(CommandPool.onLineBookingParaValue, classPara);
                            // The reply arrives later through one of the two callback methods
                            // below.
                            cf.sendMessageToService(para);
                            }   
                            break;
                    case 5:
                        ((TextView)findViewById(R.id.step3Text)).setText("");
                        // Clearing resets only the first field and its flag; the verification code
                        // field and isReady[1] keep their values.
                        isReady[0] = 0;
                        cf.nslog("Clear all setting");
                        break;
                    default:
		        returnSelectPage();
                }
            }
               
        });
        }
    }
    /**
     * Created only when a submission starts, so it is null until then; onKeyDown checks for null,
     * while both service callbacks call it directly.
     */
    public ProgressDialog statusShower = null;
    /**
     * Bound to this activity at construction, so it is usable in onCreate and in every listener.
     */
    final Context context = this;
    /**
     * Picks the title and message by code; a code outside 0 to 8 shows a dialog with only the OK
     * button. Case 6 needs backResult with at least one entry.
     */
    private void ShowAlertDialog(int i){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (i) {
            case 0:
                builder.setTitle("日期錯誤");
                builder.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                builder.setTitle("順序錯誤");
                builder.setMessage("請先選擇看診日期");
                break;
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
                break;
            case 5:
                builder.setTitle("傳輸錯誤");
                builder.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 6:
                builder.setTitle("掛號失敗");
                builder.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
                break;
            case 7:
                builder.setTitle("日期錯誤");
                builder.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 8:
                builder.setTitle("掛號失敗");
                builder.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-20000000~9服務檯查詢");
                break;
            default:
                break;
        }
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
    /**
     * When returnToClinicList is true this only finishes; otherwise MainMenu is started before
     * finishing, so the user lands on the main menu.
     */
    private void returnSelectPage(){
        if(returnToClinicList)
            OnLineBookingSetupDataInputV2.this.finish();
        else{
            Intent intent = new Intent();
            intent.setClass(OnLineBookingSetupDataInputV2.this, MainMenu.class);
            startActivity(intent);
            OnLineBookingSetupDataInputV2.this.finish();
        }
    }
    private View.OnClickListener returnToLastPage = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                    returnSelectPage();
            }
    };
    @Override
    public void callBackFunctionArrayListString(ArrayList<String> arrayList){
        if(statusShower.isShowing())statusShower.dismiss();
        backResult = arrayList;
        // A shorter result carries only an error message, shown by dialog 6 (dialog 5 when there
        // is none). Otherwise an empty entry at index 6 means no number was assigned.
        if(backResult.size() < 7)
            ShowAlertDialog(backResult.isEmpty() ? 5 : 6);
        else{
            // Index 6 holds the assigned booking number and is read only after the list is known
            // to have at least seven entries.
            if(backResult.get(6).length()==0)
                ShowAlertDialog(8);
            else
                showResultString();
        }
    };
    
    @Override
    public void callBackFunction(int errorCode){
        // Error codes other than the two handled below only reach the superclass handler and close
        // the progress dialog without a message.
        super.callBackFunction(errorCode);
        if(statusShower.isShowing())statusShower.dismiss();
            switch(errorCode){
                case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
                    ShowAlertDialog(7);
                    break;
                case CommandPool.isGetStartOnlineBookingStep1_Error:
                    ShowAlertDialog(5);
                    break;
            }
    }
    int id = 0;
    

    Bitmap bmImg;
    int deptIndex = 0;
    /**
     * Builds a new dialog with a text field on every tap; setCancelable(false) means only its two
     * buttons close it.
     */
    private View.OnClickListener inputDataDialog = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.datainputdialog, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setView(promptsView);
                final TextView messageText = (TextView)promptsView.findViewById(R.id.textView1);
                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
                DigitsKeyListener numberOnlyListener = new DigitsKeyListener(false, true);
                // Tags 1001 and 1002 map to 0 and 1, choosing the prompt for the record or ID
                // number or for the verification code.
                switch(Integer.parseInt(v.getTag().toString())-1001){
                    case 0:
                        messageText.setText("請輸入病歷號或是身分證號");
                        break;
                    case 1:
                        messageText.setText("請輸入驗證碼");
                        break;
                }
                alertDialogBuilder.setCancelable(false)
                    .setPositiveButton("確定",new DialogInterface.OnClickListener() {
                        // The tag is read again here; for tag 1002, selectType is 1, so the text
                        // goes to step4Text and isReady[1] becomes 1.
                        public void onClick(DialogInterface dialog,int id) {
                            //  The button tag tells which input field this dialog belongs to.
                            int selectType = Integer.parseInt(v.getTag().toString())-1001;
                            //  Show the entered value in the matching field.
                            int[] idList = {R.id.step3Text, R.id.step4Text};
                            ((TextView)findViewById(idList[selectType])).setText(userInput.getText());
                            isReady[selectType] = 1;
                        }
                    })
                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                
            }
    };
    
    
    /**
     * The message joins result entries in the order 1, 2, 4, 3, 5, 6, with entry 4 before the room
     * word, entry 5 before the doctor word, and entry 6 as the booking number.
     */
    private void showResultString(){
        AlertDialog.Builder builder = new AlertDialog.Builder(OnLineBookingSetupDataInputV2.this);
        builder.setTitle("掛號成功");
        StringBuilder sb = new StringBuilder("預約時間為");
        sb.append(backResult.get(1))
                .append(backResult.get(2))
                .append("第")
                .append(backResult.get(4))
                .append("診間");
        sb.append(backResult.get(3))
                .append(backResult.get(5))
                .append("醫生");
        sb.append("，預約號碼為")
                .append(backResult.get(6));
        // Entry 6 must parse as an integer; the reminder number is five below it but never under
        // 1, so booking number 12 gives 7 and booking number 3 gives 1.
        int remindNO = Integer.parseInt(backResult.get(6));
        nowSelectItem.registerNo = remindNO;
        remindNO = remindNO - 5;
        if(remindNO<1)
            nowSelectItem.remindNo= 1;
        else
            nowSelectItem.remindNo= remindNO;
        builder.setMessage(sb);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reminder is added only when the user presses OK, after which the screen
                // closes through returnSelectPage.
                nowSelectItem.setTokenString(pushID);
                remindHelper.remindListAdd(nowSelectItem);
                OnLineBookingSetupDataInputV2.this.returnSelectPage();
            }
        });
        builder.show();
    }
}
