/*
 * Base activity for the app's function screens. It provides the shared application object, a
 * five-minute background timeout, back-button and title setup, dialog helpers and a loading cover.
 * onUserLeaveHint stores the time in the "Timer" preferences. onResume finishes the activity with
 * Constant.Result_Finish when more than five minutes have passed. The stored time is left in place
 * when the timeout fires, so each activity resumed below it also closes, until FunctionsSelecter
 * resets the value to 0. A screen launched through startFMActivityForResult that returns
 * Result_Finish also makes its caller finish.
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dradetor.mobile.hospital.shutien.Library.ApplicationShare;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;

public class FMActivate extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it is null before super.onCreate has run in a subclass.
     */
    protected ApplicationShare appShare; // 共享
    private AlertDialog alertDialog;
    public Context context = this;
    public interface Callback {
        void userSelect(boolean select);
    }
    /**
     * Registered as a field initialiser, so it exists before the activity starts, as the activity
     * result API requires. Any other result code is ignored.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (result) -> {
                if (result.getResultCode() == Constant.Result_Finish) {
                    backToMenu();
                }
            });
    /**
     * Hides the keyboard only while the input method is taking text, using the window token of the
     * currently focused view.
     */
    public static void hideSoftKeyboard(AppCompatActivity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取得共享資料
        appShare = (ApplicationShare)getApplication();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Mode 0 is the private mode. The time in milliseconds is recorded when the user sends the
        // activity to the background.
        SharedPreferences pref = context.getSharedPreferences("Timer", 0);
        // 進入背景時間
        pref.edit().putLong("EnterBackground", System.currentTimeMillis() ).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = context.getSharedPreferences("Timer", 0);
        // FunctionsSelecter clears the mark and never times out, which ends the chain of closing
        // activities there.
        if( this instanceof FunctionsSelecter) {
            pref.edit().putLong("EnterBackground", 0).apply();
            return;
        }
        long endTime = pref.getLong("EnterBackground", 0);
        // A value of 0 means no background time is pending.
        if (endTime != 0) {

            long period = System.currentTimeMillis() - endTime; // between = current time - start time
            // 5 * 60 * 1000 = 300000 ms. On timeout the stored time is not cleared, so the next
            // activity resumed below also closes.
            if( period > 5 * 60 *1000 ) {
                setResult(Constant.Result_Finish);
                finish();
            }
            else{
                // Coming back within five minutes clears the mark, so a later resume does not
                // count this time.
                pref.edit().putLong("EnterBackground", 0).apply();
            }
        }
    }
    protected void setFunctionTheme(){
        setFunctionTheme(null);
    }
    /**
     * The title is set only on screens that have retBtn, and such screens must also have
     * functionNameTextView. A null title picks the text from the activity's class name.
     */
    protected void setFunctionTheme(String title){
        // 取得返回鍵
        ImageButton retBtn = (ImageButton) this.findViewById(R.id.retBtn);
        if(retBtn != null) {
            // 當點擊返回鍵時(返回主功能選單)
            retBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // RESULT_OK is set before finishing so the caller's launcher does not treat
                    // this return as Result_Finish.
                    setResult(RESULT_OK);
                    backToMenu();
                }
            });
            TextView textView = this.findViewById(R.id.functionNameTextView);

            if (title != null) textView.setText(title);
            else {
                // Matching is on the simple class name, so a renamed or new subclass falls to the
                // default text until a case is added.
                switch (this.getClass().getSimpleName()) { // 設定標題
                    case "Setup":
                        textView.setText("系統設定");
                        break;
                    case "SetupAddNewDataInput":
                        textView.setText("新增預設使用者");
                        break;
                    case "Register":
                        textView.setText("看診進度");
                        break;
                    case "OnlineBookingList":
                    case "OnlineBookingListDataInput":
                        textView.setText("查詢、取消掛號");
                        break;
                    case "OnlineBooking":
                    case "OnlineBookingDataInput":
                        textView.setText("預約掛號");
                        break;
                    case "Team":
                        textView.setText("醫療團隊");
                        break;
                    case "AnswerResponder":
                        textView.setText("顧客意見");
                        break;
                    case "Map":
                        textView.setText("交通資訊");
                        break;
                    case "Info":
                        textView.setText("系統資訊");
                        break;
                    case "MedDetail":
                        textView.setText("藥品詳細資訊");
                        break;
                    case "MedList":
                        textView.setText("藥品查詢列表");
                        break;
                    case "RemindList":
                        textView.setText("看診提醒");
                        break;
                    case "RemindAddNewDataInput":
                        textView.setText("新增提醒");
                        break;
                    case "MedSearch":
                        textView.setText("藥品查詢");
                        break;
                    default:
                        textView.setText("尚未登記");
                }
            }
        }
    }
    protected void NSLog(String log_data){
        Log.d(this.getClass().getSimpleName(),log_data);
    }
    // 返回到系統選單
    protected void backToMenu(){
        finish();
    }
    // 當點下返回鈕
    public void returnToMenu(View v)
    {
        backToMenu();
    }
    // 當點下返回鍵(實體鍵(起始設計給Android的))
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
        {
            backToMenu();
            // Back and Home both call backToMenu. The key code is then replaced with KEYCODE_0 so
            // the superclass does not run its own back handling.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    // 顯示一個警報的窗
    protected void showAlertDialog(String title, String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FMActivate.this,R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // A null listener means the button only dismisses the dialog.
        alertDialogBuilder.setPositiveButton("好的，我瞭解了", null);
        alertDialogBuilder.show();
    }
//-------------------------------------------------------------------------------------------------
// Screen Centent Return Control
//-------------------------------------------------------------------------------------------------
    // 顯示一個警報的窗
    protected void showAlertDialogAndReturn(String title, String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FMActivate.this,R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        // Pressing the button closes the activity through backToMenu.
        alertDialogBuilder.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                backToMenu();
            }
        });
        alertDialogBuilder.show();
    }

    protected void showAlertDialog(String title, String message, Callback method)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( FMActivate.this ,R.style.AlertDialogStyle);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("好的，我瞭解了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Only true is ever reported. Dismissing by back or by touching outside calls
                // nothing.
                method.userSelect(true);
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Each button is added only when its label is non-null, so passing null for both leaves a
     * dialog with no buttons.
     */
    protected void popupMessage(String title, String message, String yes,String no ,Callback method) {
        androidx.appcompat.app.AlertDialog.Builder someDialog =
                new androidx.appcompat.app.AlertDialog.Builder( this, R.style.AlertDialogStyle);
        someDialog.setTitle(title);
        someDialog.setMessage(message);

        if( yes != null )
            someDialog.setPositiveButton( yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    method.userSelect(true);
                }
            });

        if( no != null )
            someDialog.setNegativeButton( no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    method.userSelect(false);
                }
            });
        someDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an item or press 取消. That button has
     * no listener and only closes the dialog.
     */
    public static void showItemsDialog (Context context ,String title, String[] items,DialogInterface.OnClickListener selectClick) {
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, selectClick)
                .setNeutralButton("取消", null)
                .setCancelable(false)
                .show();
    }
    /**
     * Each call builds a new dialog and overwrites alertDialog. Pair every call with hideCover,
     * because only the latest dialog is kept.
     */
    protected void showCover(){
        Log.d("Show Covery",getClass().getSimpleName());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.CoveryStyle);
        LayoutInflater inflater = getLayoutInflater();
        View loadingView = inflater.inflate(R.layout.dialog_progress, null);

        alertDialogBuilder.setView(loadingView);
        // A cancelable cover lets the user dismiss it with the back key.
        alertDialogBuilder.setCancelable(true);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    protected void hideCover(){
        // Does nothing when no cover has been shown or when it is already dismissed.
        if( alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }
}
