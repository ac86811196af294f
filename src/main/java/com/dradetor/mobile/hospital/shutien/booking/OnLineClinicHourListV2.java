/*
 * Shows one department's bookable clinic sessions grouped by day and lets the user pick one to
 * start an online booking. onCreate shows a progress dialog and asks the background service for
 * the clinic list. When callBackfunctionRegisterClinicList runs, the sessions saved as JSON in
 * shared preferences are filtered to the department chosen by the intent's "type" index, grouped
 * by day and sorted. showDateSelectItem builds one button per day, and showItemDetail fills the
 * list with that day's sessions plus period header rows, which MyCustomAdapter draws. Tapping an
 * open session asks for confirmation, startBooking sends the request to the service, and
 * callBackFunction shows an alert or opens the data-input screen, while the goToNextPage flag on
 * cf decides whether onStop stops the service.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Service replies arrive through the overridden callBack methods; cf must exist before any
 * lifecycle method here runs, since they use it without a null check.
 */
public class OnLineClinicHourListV2 extends CommonFunctionCallBackActivity {

    final Context context = this;	// for builder
    /**
     * Session the user confirmed in askForSureBookingDialog; callBackFunction passes it to the
     * next screen when booking step one finishes.
     */
    private ClinichRegisterItem targetBookingItem;

    private CommonFunction cf;
    private int layoutType;
    private int nowShowIndex;
    /**
     * Day keys of nowShowClinicList sorted as strings; a position here equals nowSelect and the
     * day button's tag minus 1000.
     */
    private ArrayList<String> itemKeys;
    private String nowShowDeptName;
    /**
     * Maps String.valueOf(dayIndex) to that day's sessions for the current department, ordered by
     * session and then by room.
     */
    private HashMap<String, ArrayList<ClinichRegisterItem>> nowShowClinicList;
    /**
     * Rows behind the ListView: the selected day's sessions with a header item before the first
     * session of each period; list positions index straight into it, and one more position is the
     * footer row.
     */
    private ArrayList<ClinichRegisterItem> nowShowListItemByType;
    /**
     * Index into itemKeys of the highlighted day button.
     */
    private int nowSelect;
    /**
     * Session list; the local named base in showDateSelectItem is the day-button LinearLayout, not
     * this field.
     */
    private ListView base;
    /**
     * Index into CommandPool.ShutienDeptList, taken from the intent extra "type".
     */
    private int deptIndex;
    private String registerNo;
    // 更新中介面
    private ProgressDialog statusShower;


    // 取消不更新
    protected void cancel(boolean skipThisStep) {
        // Runs when the progress dialog is cancelled; it closes the dialog and leaves for the main
        // menu instead of waiting for the clinic list.
        statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        // Re-checks the background service on each return to the screen, since onPause sends it a
        // stop command.
        cf.checkService();
        super.onResume();
    }
    
    
    /**
     * Opens MainMenu with type 1 and finishes; goToNextPage is set first so onStop skips its stop
     * command.
     */
    private void returnSelectPage() {
        
        if (cf != null) cf.setGoToNextPage(true); // null while cf is being made
        // 返回
        Intent intentForReturn = new Intent();
        intentForReturn.setClass(this, MainMenu.class);
        intentForReturn.putExtra("type", 1);
        startActivity(intentForReturn);
        this.finish();
    }
    
    @Override
    protected void onPause() {
        // Sends the stop command every time the screen leaves the foreground; onResume's
        // checkService runs again on return.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        // returnSelectPage and startBooking set the flag true and a list tap sets it false, so
        // only other exits send the stop command here.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // Back and home both leave for the main menu.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // 返回
            returnSelectPage();
            // Swapping the key code keeps super from seeing a back press, so default back handling
            // does not run after returnSelectPage has already finished the activity.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the lifecycle methods and callbacks all use cf.
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicHourListActivityID, CommandPool.shutienHospitalID);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);
        
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        
        Bundle bundle = getIntent().getExtras();
        // getExtras() is used without a null check, so the caller must pass the department index
        // as "type".
        deptIndex = bundle.getInt("type");
        // 設定更新中介面
        statusShower = ProgressDialog.show(this, "更新門診資訊", "等待最新門診資訊", true, true,new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
        
        statusShower.setCanceledOnTouchOutside(false);
        // 要求更新門診資訊
        cf.sendMessageToService(CommandPool.getRegisterClinicList);
        
        // Both collections exist before the service reply can arrive, since the callback clears
        // and fills them.
        nowShowListItemByType = new ArrayList<ClinichRegisterItem>();
        
        nowShowClinicList = new HashMap<String, ArrayList<ClinichRegisterItem>>();
        
        //--Back button
        ImageButton btn = (ImageButton) findViewById(R.id.ret);
        btn.setOnClickListener(returnToLastPage);

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // No new page is opening yet; startBooking sets the flag true again if the user
                // confirms.
                cf.setGoToNextPage(false);
                // 最後一列為結尾列，沒有對應的門診
                if (position >= nowShowListItemByType.size()) {
                    return;
                }
                ClinichRegisterItem item = nowShowListItemByType.get(position);
                // Rows with no doctor name do nothing; for the rest, item.status picks the
                // confirmation dialog or alert 10, which says the room takes no registrations.
                if(item.getDocName() != null){
                    if (item.status) {
                        // 開始取得取號網頁
                        askForSureBookingDialog(item);
                    }else{
                        ShowAlertDialog(10);
                    }
                }
            }
        });
        
    }

    /**
     * Runs on the service's clinic-list reply, but the rows shown come from the JSON array saved
     * under "booking" in the "booking" preferences, not from resultClinicList.
     */
    @Override
    public void callBackfunctionRegisterClinicList(
            ArrayList<ClinichRegisterItem> resultClinicList,
            int resultRegisterState, int resultFlowCode,
            int resultByteSizeStart, int resultByteSizeCount) {

        super.callBackfunctionRegisterClinicList(resultClinicList,
                resultRegisterState, resultFlowCode, resultByteSizeStart,
                resultByteSizeCount);
        // The department name is the second comma-separated field of the list entry at deptIndex;
        // an entry without a comma throws ArrayIndexOutOfBoundsException.
        String myDept = CommandPool.ShutienDeptList(context)[deptIndex].split(",")[1];

        SharedPreferences sharedBooking = getSharedPreferences("booking", Context.MODE_PRIVATE);
        // With nothing saved, the default text "null" is not a JSON array, so the JSONArray
        // constructor throws, the catch logs it and the day buttons are not built.
        JSONTokener jsonParser = new JSONTokener(sharedBooking.getString("booking", "null"));
        try {
            // Cleared so a repeated reply does not add the same sessions to a day twice.
            nowShowClinicList.clear();
            JSONArray bookings = new JSONArray(jsonParser);
            for (int index = 0; index < bookings.length(); index++) {
                ClinichRegisterItem newRegisterItem = new ClinichRegisterItem((JSONObject)bookings.get(index));
                // Only sessions whose department name equals myDept exactly are kept.
                if (myDept.equals(newRegisterItem.getsDEPTNAME())) {
                    // Sessions are grouped by day index, e.g. all with getDayIndex() 3 go under
                    // key "3".
                    String key = String.valueOf(newRegisterItem.getDayIndex());
                    ArrayList<ClinichRegisterItem> tmpArray = nowShowClinicList.get(key);
                    if (tmpArray == null) {
                        tmpArray = new ArrayList<ClinichRegisterItem>();
                    }
                    tmpArray.add(newRegisterItem);
                    nowShowClinicList.put(key, tmpArray);
                }
            }

            Set<String> keySet = nowShowClinicList.keySet();
            // 分割表先依照排號順序排好
            for (String key : keySet) {
                ArrayList<ClinichRegisterItem> tmpArray = nowShowClinicList.get(key);
                // Sorted by room first, then by session; Collections.sort is stable, so each
                // session keeps its rooms in order, e.g. (session 2, room 5), (1, 7), (1, 3) ends
                // as (1, 3), (1, 7), (2, 5), and showItemDetail relies on this session order.
                Collections.sort(tmpArray, new Comparator<ClinichRegisterItem>() {
                    @Override
                    public int compare(ClinichRegisterItem lhs, ClinichRegisterItem rhs) {
                        return lhs.getsRMNO() - rhs.getsRMNO();
                    }
                });
                // 再依照時段
                Collections.sort(tmpArray, new Comparator<ClinichRegisterItem>() {
                    @Override
                    public int compare(ClinichRegisterItem lhs, ClinichRegisterItem rhs) {
                        return lhs.getsVIST() - rhs.getsVIST();
                    }
                });
            }
            // Day buttons and the first day's list are built only when parsing succeeded.
            showDateSelectItem();
            if (statusShower != null && statusShower.isShowing()) {
                statusShower.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Repeated after the try so the dialog also closes when parsing throws.
        if (statusShower.isShowing()) {
            statusShower.dismiss();
        }
    }


    @Override
    public void callBackFunction(int resultCode) {
        super.callBackFunction(resultCode);
        // The progress dialog is closed whatever the result code.
        if (statusShower.isShowing()) statusShower.dismiss();
        switch (resultCode) {
            // Both step-one error codes show alert 7.
            case CommandPool.isGetStartOnlineBookingStep1_Error:
                // 查無該科別的日期，可能是點選錯誤，請重新選擇
                ShowAlertDialog(7);
                break;
            case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
                ShowAlertDialog(7);
                break;
            // Step one done: opens the data-input screen with the session chosen in
            // askForSureBookingDialog.
            case CommandPool.isGetStartOnlineBookingStep1_Finish:
                Intent intent = new Intent();
                intent.setClass(OnLineClinicHourListV2.this, OnLineBookingSetupDataInputV2.class);
                intent.putExtra("type", 1);
                intent.putExtra(CommandPool.onLineBookingStep1Result, targetBookingItem);
                startActivity(intent);
                break;
            default:
                // Any other code is only logged.
                cf.nslog("Yes Got It");
                break;
        }
    }

    /**
     * Appends one day button per key of nowShowClinicList to functionLayout, each followed by a
     * separator, then shows the first day's sessions when there is at least one day.
     */
    private void showDateSelectItem() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, 0, 10, 0);

        // Separator between day buttons, 4 pixels wide.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                4,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;

        Drawable buttonDrawable = this.getResources().getDrawable(R.mipmap.timetable02);
        // Labels take the button image's intrinsic width so the text stacks centred over the
        // button.
        int width = ((BitmapDrawable)buttonDrawable).getIntrinsicWidth();
        LinearLayout.LayoutParams labelLayoutPara = new LinearLayout.LayoutParams(
                width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutPara.topMargin = 2;
        labelLayoutPara.bottomMargin = 2;
        labelLayoutPara.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams labelLayoutDayPara = new LinearLayout.LayoutParams(
                width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        labelLayoutDayPara.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams centerLayout = new RelativeLayout.LayoutParams(
                width,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which centres the label column over the button.
        centerLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        // This local hides the ListView field of the same name for the rest of the method.
        LinearLayout base = (LinearLayout)findViewById(R.id.functionLayout);

        boolean bFirst = true;
        // Tags run 1000, 1001, ... in itemKeys order, so tag minus 1000 is the day's index into
        // itemKeys.
        int btnTag = 1000;
        itemKeys = new ArrayList<String>(nowShowClinicList.keySet());
        Collections.sort(itemKeys);
        for (String key : itemKeys) {
            ArrayList<ClinichRegisterItem> tmpItem = nowShowClinicList.get(key);
            // A day's list is created only when a session is added, so it has at least one item;
            // the first one supplies the date labels.
            ClinichRegisterItem register = tmpItem.get(0);

            RelativeLayout layout = new RelativeLayout(this);
            layout.setLayoutParams(layoutParams);
            base.addView(layout);

            ImageButton btn = new ImageButton(this);
            if (bFirst) {
                // The first day starts highlighted and selected.
                btn.setBackgroundResource(R.mipmap.timetable020001);
                nowSelect = 0;
                bFirst = false;
            } else {
                btn.setBackgroundResource(R.mipmap.timetable02);
            }
            layout.addView(btn);
            btn.setTag(btnTag);
            btnTag++;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout llBase = (LinearLayout) findViewById(R.id.functionLayout);
                    // Un-highlights the previous day by its tag, then highlights the tapped one;
                    // e.g. tapping tag 1002 sets nowSelect to 2 and shows itemKeys.get(2).
                    ImageButton btn = (ImageButton) llBase.findViewWithTag(nowSelect + 1000);
                    btn.setBackgroundResource(R.mipmap.timetable02);
                    nowSelect = Integer.parseInt(v.getTag().toString()) - 1000;
                    btn = (ImageButton) llBase.findViewWithTag(nowSelect + 1000);
                    btn.setBackgroundResource(R.mipmap.timetable020001);
                    showItemDetail(nowSelect);
                }
            });

            LinearLayout labelLayout = new LinearLayout(this);
            labelLayout.setLayoutParams(centerLayout);
            labelLayout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(0, 4, 4, 0);
            layout.addView(labelLayout);

            // 該日年份
            TextView label = new TextView(this);
            label.setLayoutParams(labelLayoutDayPara);
            label.setText(String.format("%d年", register.getsYear()));
            label.setTextColor(Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(14);
            labelLayout.addView(label);

            label = new TextView(this);
            label.setLayoutParams(labelLayoutPara);
            // Month and day, e.g. month 3 and day 5 give 3月5日.
            label.setText(String.format("%d月%d日", register.getsMonth(), register.getsDay()));
            label.setGravity(Gravity.CENTER);
            label.setTextColor(Color.WHITE);
            label.setTextSize(14);
            labelLayout.addView(label);

            // 該日星期
            label = new TextView(this);
            label.setLayoutParams(labelLayoutDayPara);
            label.setText(register.getWeekName());
            label.setTextColor(Color.WHITE);
            label.setTextSize(14);
            label.setGravity(Gravity.CENTER);
            labelLayout.addView(label);

            FrameLayout lineForSplit = new FrameLayout(this);
            lineForSplit.setLayoutParams(fl);
            base.addView(lineForSplit);
        }
        // A department with no session in the coming days has no day to show.
        if (!itemKeys.isEmpty()) showItemDetail(nowSelect);
    }

    /**
     * Rebuilds nowShowListItemByType for the day at index and resets the list adapter. checkBase
     * holds, for sessions 1 to 3, the position of that session's first item in the day's list,
     * with 999 meaning none; a getsVIST() outside 1 to 3 would index past the array.
     */
    private void showItemDetail(int index) {
        ArrayList<ClinichRegisterItem> showBase = nowShowClinicList.get(itemKeys.get(index));

        nowShowListItemByType.clear();
        int []checkBase = new int[3];
        for (int i = 0; i < checkBase.length; i++) {
            checkBase[i] = 999;
        }

        // The less-than test keeps the first position seen for each session.
        int indexForAdd = 0;
        for (ClinichRegisterItem item : showBase) {
            if (indexForAdd < checkBase[item.getsVIST()-1]) {
                checkBase[item.getsVIST()-1] = indexForAdd;
            }
            indexForAdd++;
        }

        int timeItem = 0;
        // Before the first item of each present session, a header item with session value 41, 42
        // or 43 is inserted; e.g. sessions [1, 1, 3] give checkBase [0, 999, 2] and rows [header
        // 41, item, item, header 43, item].
        for (int i = 0; i < showBase.size(); i++) {
            ClinichRegisterItem item = showBase.get(i);
            if (timeItem < checkBase.length) {
                // Skips sessions with no items; timeItem only moves forward, which matches the
                // session order of the sorted list.
                while (checkBase[timeItem] == 999) {
                    timeItem++;
                    if (timeItem == checkBase.length)
                        break;
                }
                if (timeItem < checkBase.length && checkBase[timeItem] == i) {
                    ClinichRegisterItem extraItem = new ClinichRegisterItem();
                    // Session values above 40 mark header rows for MyCustomAdapter; timeItem 0
                    // gives 41.
                    extraItem.setsVIST(timeItem + 41);
                    nowShowListItemByType.add(extraItem);
                    timeItem++;
                }
            }
            nowShowListItemByType.add(item);
        }

        if (nowShowListItemByType.size() > 0) {
            // The string array only sets the adapter's count, one entry per row plus one for the
            // footer; getView reads rows from nowShowListItemByType, never from these values.
            String []baseAddition = new String[nowShowListItemByType.size()+1];
            ListAdapter adapterForList
                    = new MyCustomAdapter(OnLineClinicHourListV2.this,
                    R.layout.onlineclinichourlistitem1,
                    baseAddition);

            base.setAdapter(adapterForList);
        }
    }

    /**
     * Draws each row from nowShowListItemByType by position, ignoring its own string items.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId,
                               String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            View row = null;
            // The extra last position is the footer row.
            if (position == nowShowListItemByType.size()) {
                row = inflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
            } else {
                ClinichRegisterItem register = nowShowListItemByType.get(position);
                if (register.getsVIST() > 40) {
                    row = inflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                    // The header image is found by name from the session value, e.g. 41 gives
                    // timetable0401; when no such mipmap exists getIdentifier returns 0 and the
                    // layout's own image stays.
                    int id = getResources().getIdentifier(String.format(Locale.getDefault(), "timetable04%02d", (register.getsVIST() - 40)), "mipmap", getPackageName());
                    if (id>0){
                        // 只有當有找到圖才換圖
                        ((ImageView)row.findViewById(R.id.weekday)).setImageResource(id);
                    }
                } else {
                    row = inflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);
                    TextView textView = (TextView) row.findViewById(R.id.docName);
                    textView.setText(register.getDocName());
                    textView = (TextView) row.findViewById(R.id.memo);
                    // The room line reads department, floor and room number followed by 診, with
                    // the memo on its own line when there is one.
                    if (register.getMemo().length() > 0) {
                        textView.setText(String.format("%s %s %d診%n%s", register.getsDEPTNAME(), register.floor, register.sRMNO, register.getMemo()));
                    } else {
                        textView.setText(String.format("%s %s %d診", register.getsDEPTNAME(), register.floor, register.sRMNO));
                    }
                }
            }
            return row;
        }
    }

    private View.OnClickListener showPage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int target = Integer.parseInt(v.getTag().toString());
            if (nowShowIndex != target) {
                ImageButton btn = (ImageButton) findViewById(allItems[nowShowIndex - 1]);
                btn.setSelected(false);
                nowShowIndex = Integer.parseInt(v.getTag().toString());
                ImageButton imageButton = (ImageButton)v;
                imageButton.setSelected(true);
                showItemDetail(nowSelect);
            }
        }
    };

    private int [] allItems;

    private View.OnClickListener returnToLastPage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // A restart request from the base class sends the user back to the main menu.
        returnSelectPage();
    }

    /**
     * Closes the progress dialog if it is still open, then shows a titled message for errorCode; a
     * code with no case gives a dialog with only the 確定 button, which just closes it.
     */
    private void ShowAlertDialog(int errorCode) {
        if (statusShower != null && statusShower.isShowing()) {
            statusShower.dismiss();
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(OnLineClinicHourListV2.this);
        switch (errorCode) {
            case 0:
                // Time check error
                dialog.setTitle("日期錯誤");
                dialog.setMessage("選擇時間已過，請重新選擇");
                break;
            case 1:
                dialog.setTitle("順序錯誤");
                dialog.setMessage("請先選擇看診日期");
                break;
            case 4:
                // Time check error
                dialog.setTitle("日期錯誤");
                dialog.setMessage("選擇提示時間過久，請重新選擇");
                break;
            case 3:
                // Time check error
                dialog.setTitle("門診時間錯誤");
                dialog.setMessage("該時段無醫生門診資訊，請重新填寫");
                break;
            case 2:
                // Get docket doing
                dialog.setTitle("請稍候");
                dialog.setMessage("目前尚未取得門診表，請稍候再試");
                break;
            case 7:
                // 搜尋不到指定科別
                dialog.setTitle("日期錯誤");
                dialog.setMessage("查無該科別的日期，可能是選擇錯誤，請重新選擇");
                break;
            case 5:
                // 傳輸出錯
                dialog.setTitle("傳輸錯誤");
                dialog.setMessage("目前無法完成註冊，可能是網路問題，請檢查網路設定或是稍候再試。");
                break;
            case 8:
                // For can't get register no
                dialog.setTitle("掛號失敗");
                dialog.setMessage("可能原因有\n1.開放預約號已滿或是尚未開放掛號\n2.該醫師請假或調整看診時段,請於門診時間電洽服務檯查詢");
                break;
            case 9:
                 //For can't check data
                dialog.setTitle("輸入錯誤");
                dialog.setMessage("請詳細檢查是否有欄位尚未輸入");
                break;
            case 10:
                dialog.setTitle("停掛");
                dialog.setMessage("該診間目前不接受掛號。");
                break;
            case 11:
                dialog.setTitle("掛號失敗");
                dialog.setMessage("發生不明錯誤，請稍候再試");
                break;
            case 12:
                // 額滿
                dialog.setTitle("額滿");
                dialog.setMessage("所選擇的時段已經額滿。");
                break;
        }
        dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    private void askForSureBookingDialog(ClinichRegisterItem item) {
        // Stored before asking, because callBackFunction forwards this item when step one
        // finishes.
        targetBookingItem = item;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("掛號確認");
        dialog.setMessage(item.toAskBookingString());
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startBooking();
                }
            }
        });
        // Cancel only closes the dialog; goToNextPage stays false from the list tap.
        dialog.setNegativeButton("取消", null);
        dialog.show();
    }

    // 開始連網取號
    private void startBooking() {
        // Set before the request so that leaving for the input screen does not stop the service in
        // onStop.
        cf.setGoToNextPage(true);

        // 組合網址
        String sendUrl = String.format("https://webreg.hospital.example/reg.aspx?doctor=%s&dept=%04d&week=%d&time=%d&room=%d", targetBookingItem.sDOCT, targetBookingItem.sDept, targetBookingItem.sWeek+1, targetBookingItem.sVIST, targetBookingItem.sRMNO);
        // The URL carries doctor, a 4-digit department (12 becomes 0012), week plus one (sWeek 0
        // becomes 1), session and room.
        Bundle bundle = new Bundle();
        bundle.putString(CommandPool.onLineBookingURL, sendUrl);
        bundle.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBooking_Step1);
        // 設定要稍後要傳入http網址內容
        ArrayList<String> valueKey = new ArrayList<String>();
        // The visit date goes separately as year/month/day with zero-padded month and day, e.g.
        // month 3 and day 5 become 03 and 05.
        valueKey.add(String.format("%04d/%02d/%02d", targetBookingItem.sYear, targetBookingItem.sMonth, targetBookingItem.sDay));
        bundle.putStringArrayList(CommandPool.onLineBookingParaValue, valueKey);
        // callBackFunction handles the step-one result codes for this request.
        cf.sendMessageToService(bundle);
    }

}
