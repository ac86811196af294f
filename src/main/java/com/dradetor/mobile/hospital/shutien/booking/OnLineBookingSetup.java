/*
 * Runs a three-step online clinic booking screen for one department: choose a date, then a doctor
 * and time slot, then enter a chart or ID number, and finally submit. On creation it asks the
 * background service for the clinic timetable, which arrives in callBackfunctionRegisterClinicList
 * and fills clinicHourLists. The date dialog reads that list, showDate and getDayClinicHour bucket
 * the chosen day's sessions into clinicHourListByWeekDay, and getDoctor picks one session into
 * nowSelectItem. Each step sets its isReady flag, and the submit button sends a booking URL to the
 * service only when all three flags are 1. The service's reply comes back through
 * callBackFunctionArrayListString and is shown as an error or a confirmation.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.remind.RemindHelper;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Holds the booking state across the steps. The service callbacks overridden below are the only
 * way results from the background service reach this screen.
 */
public class OnLineBookingSetup extends CommonFunctionCallBackActivity {
    //step1[1]已經在顯示的時候被減一，要注意。
    int[] step1 = { 0, 0, 0, 0 }, step2 = { 0, 0, 0 }, step3 = { 0, 0 };
    /**
     * One completion flag per step, in order date, doctor and ID entry; a value of 1 means that
     * step is done, and submit requires their sum to be 3.
     */
    int[] isReady = { 0, 0, 0 };
    /**
     * Date labels from getDate, sorted; showDate parses the chosen entry back out of this array,
     * so the dialog index and the array must stay in the same order.
     */
    String[] items = null;
    int id = 0;
    private ArrayList<ClinichRegisterItem> clinicHourLists;
    /**
     * Sessions of the chosen day keyed by (sVIST - 1) * 10, so a session with sVIST 2 lands under
     * key 10; getDoctor reads lists by the same key rule.
     */
    private HashMap<Integer, ArrayList<ClinichRegisterItem>> clinicHourListByWeekDay;
    final Context context = this;
    private CommonFunction cf;
    public ProgressDialog statusShower = null;
    ClinichRegisterItem nowSelectItem;
    private ArrayList<String> backResult;
    int deptIndex = 0;
    private ApplicationShare share;
    RemindHelper remindHelper;
    String remindString;
    String backDocName;
    int roomNO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android only accepts window features before content is set, so this must precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebookingsetup);

        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterActivityID, CommandPool.shutienHospitalID);
        clinicHourListByWeekDay = new HashMap<Integer, ArrayList<ClinichRegisterItem>>();
        clinicHourLists = new ArrayList<ClinichRegisterItem>();
        Bundle bundle = this.getIntent().getExtras();
        // Index into CommandPool.ShutienDeptList; its first comma field is the department number
        // used for filtering and its second is the department label.
        deptIndex = bundle.getInt("type");
        share = (ApplicationShare) this.getApplication();
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context, "RemindPlst");
        // Cancelable progress dialog shown while the timetable is fetched;
        // callBackfunctionRegisterClinicList dismisses it when data arrives.
        statusShower = ProgressDialog.show(this, "線上掛號", "等待最新可掛號時刻表", true, true, new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface arg0) {
                cancel(true);
            }
        });

        // Pre-creates lists for keys 0–2, 10–12 and 20–22 so getDayClinicHour can clear them
        // without null checks; sessions are only ever added under 0, 10 and 20.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                ArrayList<ClinichRegisterItem> ts = new ArrayList<ClinichRegisterItem>();
                clinicHourListByWeekDay.put(i * 10 + j, ts);
            }
        }
        ((TextView) findViewById(R.id.step3Text)).setTextColor(Color.BLACK);
        Button step3Button = (Button) findViewById(R.id.step3);
        step3Button.setOnClickListener(inputDataDialog);
        int[] buttonIds = { R.id.step1, R.id.step2, R.id.sure, R.id.cancel, R.id.ret };
        // Timetable request; the answer is delivered asynchronously, so the date dialog is empty
        // if opened before it arrives.
        cf.sendMessageToService(CommandPool.getRegisterClinicList);
        for (int j : buttonIds) {
            ((Button) findViewById(j)).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Buttons are told apart by their layout tag, parsed as an integer; any tag
                    // without its own case returns to the main menu.
                    switch (Integer.valueOf(v.getTag().toString())) {
                    case 0:
                        getDate((Button) v);
                        break;
                    case 1:
                        // The doctor list depends on the chosen day, so a doctor cannot be picked
                        // until a date is set.
                        if (isReady[0] == 1) {
                            getDoctor((Button) v);
                        } else {
                            ShowAlertDialog(1);
                        }
                        break;
                    case 3:
                        backToMenu();
                        break;
                    // Resets only the ID entry; the chosen date and doctor stay in place.
                    case 5:
                        ((TextView) findViewById(R.id.step3Text)).setText("");
                        isReady[2] = 0;
                        cf.nslog("Clear all setting");
                        break;
                    case 4:
                        // If any step is still incomplete, the tap does nothing and shows no
                        // message.
                        if ((isReady[0] + isReady[1] + isReady[2]) == 3) {
                            // %04d zero-pads the department, so department 12 becomes 0012; the
                            // week value is shifted up by one, as in the date labels.
                            String urlStringForOnLineBooking = String.format(
                                    "https://webreg.hospital.example/reg.aspx?doctor=%s&dept=%04d&week=%d&time=%d&room=%d",
                                    nowSelectItem.getsDOCT(), nowSelectItem.sDept, (nowSelectItem.getsWeek() + 1),
                                    nowSelectItem.sVIST, nowSelectItem.getsRMNO());
                            statusShower = ProgressDialog.show(OnLineBookingSetup.this, "預約掛號", "資料準備中",
                                    true, true, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface arg0) {

                                    cancel(true);
                                }
                            });
                            Bundle onLineBookingParameters = new Bundle();
                            onLineBookingParameters.putString(CommandPool.onLineBookingURL, urlStringForOnLineBooking);
                            // The intent type tells the service which booking request this is; the
                            // reply is handled in callBackFunctionArrayListString.
                            onLineBookingParameters.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBooking_Step1);

                            TextView step3TextView = (TextView) findViewById(R.id.step3Text);
                            ArrayList<String> parameters = new ArrayList<String>();
                            // First parameter is the visit date as yyyy/mm/dd and the second is
                            // the text entered in step three.
                            parameters.add(String.format("%04d/%02d/%02d", nowSelectItem.getsYear(),
                                    nowSelectItem.getsMonth(), nowSelectItem.getsDay()));
                            parameters.add(step3TextView.getText().toString());
                            onLineBookingParameters.putStringArrayList(CommandPool.onLineBookingParaValue, parameters);
                            cf.sendMessageToService(onLineBookingParameters);

                        }
                        break;
                    default:
                        backToMenu();
                        break;
                    }
                }
            });
        }
    }

    /**
     * Dismisses the progress dialog whatever the argument is.
     */
    protected void cancel(boolean isCancel) {
        statusShower.dismiss();
    }

    private void backToMenu() {
        Intent i = new Intent();
        i.setClass(this, MainMenu.class);
        startActivity(i);
        finish();
    }

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    private View.OnClickListener inputDataDialog = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Builds a fresh dialog on each tap, so earlier input is not kept in the dialog
            // itself, only in the step3Text view.
            final View textEntryView = LayoutInflater.from(context).inflate(R.layout.datainputdialog, null);

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setView(textEntryView);
            TextView tempt = (TextView) textEntryView.findViewById(R.id.textView1);
            final EditText userInput = (EditText) textEntryView.findViewById(R.id.editTextDialogUserInput);
            new DigitsKeyListener(false, true);
            tempt.setText("請輸入病歷號或是身分證號");
            builder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {

                // Copies the typed text and marks step three done; an empty entry still sets the
                // flag.
                public void onClick(DialogInterface arg0, int arg1) {
                    TextView step3 = (TextView) findViewById(R.id.step3Text);
                    step3.setText(userInput.getText());
                    isReady[2] = 1;

                }
            }).setNegativeButton("", new DialogInterface.OnClickListener() {

                // The negative button has an empty label and only closes the dialog.
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();

                }
            });
            android.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };

    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    protected void onStop() {
        super.onStop();
        // Stops the service on stop only when the helper says the screen is moving on, while
        // onPause below stops it unconditionally.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        cf.stopLog();
    }

    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, since onPause sends stopService.
        cf.checkService();
        cf.startLog(CommandList.FlurryID);

    }

    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();

    }

    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (statusShower != null) {
            // Back first closes a visible progress dialog instead of leaving the screen.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && statusShower.isShowing()) {
                statusShower.dismiss();
                cf.nslog("back");
            } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
                returnSelectPage();
                // After navigating to the menu, the key code is replaced so the base class does
                // not also handle it as back.
                keyCode = KeyEvent.KEYCODE_0;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectPage() {
        Intent i = new Intent();
        i.setClass(OnLineBookingSetup.this, MainMenu.class);
        startActivity(i);
        finish();
    }

    protected void getNewDate() {

    }

    protected void getDate(Button v) {
        // Collects one representative item per distinct day; dates are packed as year*10000 +
        // month*100 + day, so month 3 day 7 of year Y becomes Y*10000 + 307.
        ArrayList<Integer> dt = new ArrayList<Integer>();
        ArrayList<ClinichRegisterItem> tempt = new ArrayList<ClinichRegisterItem>();
        for (int i = 0; i < clinicHourLists.size(); i++) {
            ClinichRegisterItem singleItem = clinicHourLists.get(i);
            int date = singleItem.getsYear() * 10000 + singleItem.getsMonth() * 100 + singleItem.getsDay();
            if (dt.indexOf(date) == -1) {
                dt.add(date);
                tempt.add(singleItem);
            }
        }
        items = new String[tempt.size()];
        for (int i = 0; i < tempt.size(); i++) {
            // Year, month and day are zero-padded and come first, so the plain string sort below
            // gives chronological order.
            items[i] = String.format("%04d年%02d月%02d日 %s", tempt.get(i).getsYear(), tempt.get(i).getsMonth(),
                    tempt.get(i).getsDay(), CommandPool.weekday[tempt.get(i).getsWeek() + 1]);
        }
        // Sorting happens after building, so dialog indexes refer to the sorted labels, which is
        // why showDate reads items rather than tempt.
        Arrays.sort(items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("請選擇看診日期");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                cf.nslog(String.valueOf(which));
                showDate(which);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showDate(int index) {
        // Takes the part before the first space and turns the year, month and day marks into
        // commas, leaving three numbers to parse.
        String date = items[index].split(" ")[0].replace("年", ",").replace("月", ",").replace("日", ",");
        for (int i = 0; i < 3; i++) {
            step1[i] = Integer.parseInt(date.split(",")[i]);
        }
        // Calendar months start at 0, so the month is kept zero-based from here on, and every
        // later comparison and display adjusts by one.
        step1[1]--;
        Calendar c = Calendar.getInstance();
        c.set(step1[0], step1[1], step1[2]);
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, the same range the date labels reach
        // with getsWeek() + 1 in CommandPool.weekday.
        step1[3] = c.get(Calendar.DAY_OF_WEEK);
        if (step1[3] < 0)
            step1[3] = 7;
        ((Button) findViewById(R.id.step1)).setBackgroundResource(R.drawable.set010200);
        TextView step1Text = (TextView) findViewById(R.id.step1Text);
        step1Text.setTextColor(Color.WHITE);
        step1Text.setText(String.valueOf(step1[0]) + "年" + String.valueOf((step1[1] + 1)) + "月"
                + String.valueOf(step1[2]) + "日" + CommandPool.weekday[step1[3]]);
        isReady[0] = 1;
        // Rebuilding the day's buckets immediately keeps the doctor step consistent with the newly
        // chosen date.
        getDayClinicHour();
    }

    private void getDayClinicHour() {
        String deptString = CommandPool.ShutienDeptList[deptIndex].split(",")[1];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Clears the previous day's buckets before refilling them, so nothing from an
                // earlier date remains.
                clinicHourListByWeekDay.get(i * 10 + j).clear();
            }
        }
        Boolean haveTimeTable = false;
        for (int i = 0; i < clinicHourLists.size(); i++) {
            ClinichRegisterItem singleItem = clinicHourLists.get(i);
            // getSetupDate
            if (singleItem.getsDay() == step1[2] && singleItem.getsMonth() - 1 == step1[1]
                    && singleItem.getsYear() == step1[0]) {
                cf.nslog(String.format("%d,%d-%d,%s", singleItem.getsWeek(), singleItem.getsMonth(),
                        singleItem.getsDay(), singleItem.getDocName()));
                int tmpInt = (singleItem.sVIST - 1) * 10;
                clinicHourListByWeekDay.get(tmpInt).add(singleItem);
                haveTimeTable = true;
            }
        }
        // A new date with sessions clears any earlier doctor choice and forces step two to be done
        // again; with no sessions the old doctor state is left as it was.
        if (haveTimeTable) {
            ((Button) findViewById(R.id.step2)).setBackgroundResource(R.drawable.set020100);
            TextView step2Text = (TextView) findViewById(R.id.step2Text);
            step2Text.setTextColor(Color.WHITE);
            step2Text.setText("");
            isReady[1] = 0;
            for (int i = 0; i < step2.length; i++) {
                step2[i] = 0;
            }
        } else {
            ShowAlertDialog(3);
        }
    }

    /**
     * Maps an error kind to a title and message; kind 6 reads backResult, so it may only be used
     * after a reply has been stored. An unknown kind shows a dialog with only the button.
     */
    private void ShowAlertDialog(int kind) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (kind) {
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
            // Click on week,time,dept but not open clinic
            builder.setTitle("門診時間錯誤");
            builder.setMessage("該時段無醫生門診資訊，請重新填寫");
            break;
        case 4:
            builder.setTitle("日期錯誤");
            builder.setMessage("選擇提示時間過久，請重新選擇");
            break;
        case 5: // Net record error
            builder.setTitle("傳輸錯誤");
            builder.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
            break;
        case 6: // Web Site return ArrayList length=1 /ContactSite error
            builder.setTitle("掛號失敗");
            builder.setMessage(String.format("錯誤訊息：%s", backResult.get(0)));
            break;
        case 7: // Click onsite register,which dept don't have register date
            builder.setTitle("日期錯誤");
            builder.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
            break;
        case 8:
            builder.setTitle("掛號失敗");
            builder.setMessage("可能原因有\n1.開放預約號已滿,請掛現場號.\n2.當診可預約時間已超過,請掛現場號.\n3.該醫師請假或調整看診時段,請於門診時間電洽02-55500000~9服務櫃查詢");

            break;

        default:
            break;
        }
        // The neutral button has no action beyond closing the dialog.
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    protected void getDoctor(final Button v) {
        // The callback looks up the bucket with week * 10 and indexes it by indexDoctor; timeStep
        // plays no part in the lookup.
        OnLineBookingSelectDoctorDialog.OnSelectDoctorDialogListener callBackListener = new OnLineBookingSelectDoctorDialog.OnSelectDoctorDialogListener() {

            @Override
            public void backValue(int week, int timeStep, int indexDoctor) {

                ArrayList<ClinichRegisterItem> tempt = clinicHourListByWeekDay.get(week * 10);
                cf.nslog("This is back" + String.valueOf(week) + String.valueOf(timeStep) + String.valueOf(indexDoctor));
                // An empty bucket means no session in that slot, so the selection is rejected and
                // step two stays incomplete.
                if (tempt.size() > 0) {
                    v.setBackgroundResource(R.drawable.set020200);
                    TextView step2TextView = (TextView) findViewById(R.id.step2Text);
                    step2TextView.setTextColor(Color.WHITE);
                    step2TextView.setText(CommandPool.timeList[week] + "診 " + tempt.get(indexDoctor).getDocName()
                            + " 醫師");
                    remindString = CommandPool.ShutienDeptList[deptIndex].split(",")[1]
                            + tempt.get(indexDoctor).getDocName();
                    // Name and doctor code joined with a comma; used only in the reminder string
                    // built after a successful booking.
                    backDocName = tempt.get(indexDoctor).getDocName() + "," + tempt.get(indexDoctor).getsDOCT();
                    roomNO = tempt.get(indexDoctor).getsRMNO();
                    // This item supplies every field of the submit URL and the visit date.
                    nowSelectItem = tempt.get(indexDoctor);
                    step2[0] = week;
                    step2[1] = deptIndex;
                    step2[2] = indexDoctor;
                    isReady[1] = 1;
                } else {
                    ShowAlertDialog(3);
                }

            }
        };
        // The dialog opens on the previous step2 choice, which getDayClinicHour resets to zeros
        // when the date changes.
        OnLineBookingSelectDoctorDialog dialog = new OnLineBookingSelectDoctorDialog(this, callBackListener, step2[0],
                step2[1], step2[2], CommandPool.ShutienDeptList[deptIndex].split(",")[1]);
        // The dialog reads the same bucketed map this activity fills, so the map must be rebuilt
        // before the dialog is opened.
        dialog.setClinicHourLists(clinicHourListByWeekDay);
        dialog.initDocName();
        dialog.show();

    }

    @Override
    public void callBackfunctionRegisterClinicList(ArrayList<ClinichRegisterItem> query, int bookingSlotId,
            int courseId, int year, int month) {
        super.callBackfunctionRegisterClinicList(query, bookingSlotId, courseId, year, month);
        // keep only the items of the selected department
        int deptNo = Integer.parseInt(CommandPool.ShutienDeptList[deptIndex].split(",")[0]);
        for (int i = 0; i < query.size(); i++) {

            if (query.get(i).sDept == deptNo) {
                clinicHourLists.add(query.get(i));
            }
        }
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
    }

    // /////Call Back
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        if (cf != null) cf.nslog("Get restart message");
        returnSelectPage();
    }

    @Override
    public void callBackFunction(int responseCode) {
        super.callBackFunction(responseCode);
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        // Both first-step error codes show the same no-date message; other codes only close the
        // progress dialog.
        switch (responseCode) {
        case CommandPool.isGetStartOnlineBookingStep1_Error:
            ShowAlertDialog(7);
            break;
        case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
            ShowAlertDialog(7);
            break;

        }
    }

    @Override
    public void callBackFunctionArrayListString(ArrayList<String> value) {
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
        backResult = value;
        // A one-element reply holds only an error text; otherwise index 6 is the booking number,
        // and an empty number means the booking was refused.
        if (backResult.size() == 1) {
            ShowAlertDialog(6);
        } else if (backResult.get(6).length() == 0) {
            ShowAlertDialog(8);
        } else {

            showResultString();
        }

    }

    private void showResultString() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("掛號成功");
        StringBuilder sb = new StringBuilder();
        sb.append("預約時間為");
        // Reply entries 1 through 6 are placed into the confirmation text in the order 1, 2, 4, 3,
        // 5, 6.
        sb.append(backResult.get(1).toString());
        sb.append(backResult.get(2).toString());
        sb.append("第").append(backResult.get(4).toString()).append("診間");
        sb.append(backResult.get(3).toString()).append(backResult.get(5).toString()).append("醫生");
        sb.append("，預約號碼為").append(backResult.get(6));
        builder.setMessage(sb);
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On confirmation, builds a comma-separated record of the step1, step2 and step3
                // values, a compact key, the reminder text, the doctor name and code, and the room
                // number, then logs it.
                StringBuilder str = new StringBuilder();
                for (int j = 0; j < 4; j++) {
                    str.append(step1[j]).append(",");
                }
                for (int j = 0; j < 3; j++) {
                    str.append(step2[j]).append(",");
                }
                // Parses the booking number, so a non-numeric value at index 6 throws here.
                int booking = Integer.parseInt(backResult.get(6));
                step3[0] = booking;
                // The second step3 value is five below the booking number with a floor of 1;
                // booking 12 gives 7, and booking 3 gives 1.
                booking -= 5;
                if (booking < 1) {
                    step3[1] = 1;
                } else
                    step3[1] = booking;
                str.append(step3[0]).append(",").append(step3[1]).append(",");
                // Month (zero-based), day, time slot, department index and booking number are
                // joined without separators, followed by a comma.
                for (int j = 1; j < 3; j++) {
                    str.append(step1[j]);
                }
                for (int j = 0; j < 2; j++) {
                    str.append(step2[j]);
                }
                str.append(step3[0]).append(",");
                str.append("提醒您今日(").append(step1[1] + 1).append("/").append(step1[2]).append(")，預約掛號的資訊為")
                        .append(remindString).append("醫生，就診號為").append(backResult.get(6));
                str.append(",").append(backDocName).append(",").append(roomNO);
                cf.nslog(str.toString());

                // After the record is logged, the screen closes back to the main menu.
                returnSelectPage();
            }
        });

        builder.show();
    }
}
