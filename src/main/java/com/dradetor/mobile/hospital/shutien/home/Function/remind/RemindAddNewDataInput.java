/*
 * Collects a new visit reminder in four steps, each shown as a row of one list: department, date,
 * clinic session, then the appointment and remind numbers. The dialogs for each choice are filled
 * from the shared BookingHelper schedule. Each choice sets flags in inputStep, and the adapter
 * reads those flags to draw each row as done or open. The two numbers are typed into fields whose
 * text watchers keep inputNumbers current. The add button checks every step in order, puts the
 * numbers and date on the chosen schedule item, sends it to the server, and on success stores it
 * in the shared reminder map and returns RESULT_OK to the caller.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.remind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Day;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindAddNewDataInput extends FMActivate{
    private ListView base;

    /**
     * Holds the sessions of the chosen date, sorted by sort key. The dialog lists them in this
     * same order, so the picked index reads the matching item back from here.
     */
    private ArrayList<Schedule_Item> scheduleList;
    /**
     * The session chosen in step 3. It is null until then and again after a clear. This object
     * receives the numbers and date, and it is the one sent to the server and stored.
     */
    private Schedule_Item remindItem;

    /**
     * Done flags for steps 1 to 3, in order. Choosing an earlier step clears the later flags, and
     * a later step can only be opened once the earlier flag is set, so a true flag always has all
     * earlier flags true.
     */
    private boolean[] inputStep;
    /**
     * The date key exactly as picked from schedule_Date. It is used to look up the day in the
     * schedule map and to format the text of the step 2 row.
     */
    private String schedule_date;
    /**
     * Index 0 holds the appointment number and index 1 the remind number; -1 means the number has
     * not been entered yet.
     */
    private int[] inputNumbers;
    private Constant.InputFunctionType type;

    private ImageButton addRemind_btm;
    private ImageButton clearData_btm;
    private MyCustomAdapter myCustomAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remind_addnew);
        this.setFunctionTheme();

        this.inputStep = new boolean[]{false, false, false};
        this.inputNumbers = new int[]{-1, -1};
        this.schedule_date = null;
        this.scheduleList = new ArrayList<>();

        this.addRemind_btm = (ImageButton) findViewById(R.id.addRemindButton);
        addRemind_btm.setOnClickListener(addNewRemind);
        this.clearData_btm = (ImageButton) findViewById(R.id.clearDataButton);
        clearData_btm.setOnClickListener(clearData);

        this.base = (ListView)findViewById(R.id.base);
        // Four empty strings give the list four rows: positions 0 to 2 are the step cells and
        // position 3 is the number cell. getView draws each row itself and does not read these
        // strings.
        myCustomAdapter = new MyCustomAdapter(this, R.layout.remind_step12_item_cell, new String[4]);
        base.setAdapter(myCustomAdapter);

        // The helper is shared through Databall, so it is only created here when no other screen
        // has made it.
        if(Databall.Share().bookingHelper ==null){
            Databall.Share().bookingHelper = new BookingHelper();
        }

        // While no schedule is loaded, the screen is covered during the fetch. The cover is lifted
        // through runOnUiThread whatever status comes back, so the view change happens on the main
        // thread.
        if(Databall.Share().bookingHelper.schedule == null){
            showCover();
            Databall.Share().bookingHelper.startToGetData(context, null, new BookingHelper.Callback(){
                @Override
                public void getDataDidFinish(int status, String str, FHCReturnItem item){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                        }
                    });
                }
            });
        }
    }

    private View.OnClickListener addNewRemind = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The checks run in step order, so the alert names the first missing step. A number
            // only has to differ from -1 here, so a value of 0 passes.
            if(inputStep[0]==false) {
                showAlertDialog("", "請選擇 Step1 看診科別");
                return;
            }
            if(inputStep[1]==false) {
                showAlertDialog("", "請選擇 Step2 看診日期");
                return;
            }
            if(inputStep[2]==false) {
                showAlertDialog("", "請選擇 Step3 看診資訊");
                return;
            }
            if(inputNumbers[0]==-1){
                showAlertDialog("", "請選擇 Step4 預約號碼");
                return;
            }
            if(inputNumbers[1]==-1){
                showAlertDialog("", "請選擇 Step4 提醒號碼");
                return;
            }

            // The numbers and date are put on the chosen item only after every check has passed.
            remindItem.setAppointment_no(inputNumbers[0]);
            remindItem.setRemind_no(inputNumbers[1]);
            remindItem.setSchedult_Date(schedule_date);

            // The request body has the shape {"remind": ...}. If put throws, the trace is printed
            // and the request is still sent with the object as it stands.
            JSONObject data = new JSONObject();
            try {
                data.put("remind", remindItem.toRemindData());
            }catch (JSONException e){
                e.printStackTrace();
            }
            showCover();
            Databall.Share().bookingHelper.startRemindAdd(context, data, new BookingHelper.Callback() {
                public void getDataDidFinish(int status, String str, FHCReturnItem item){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            // Status 0 counts as success. The item is stored under its remind key
                            // and saved, and RESULT_OK lets the calling list screen reload before
                            // this screen closes.
                            if(status==0){
                                Databall.Share().remindInfo.put(remindItem.toRemindKey(), remindItem);
                                Databall.Share().saveRemind();
                                setResult(Activity.RESULT_OK);
                                backToMenu();
                            }else{
                                showAlertDialog("加入提醒失敗", str);
                            }
                        }
                    });
                }
            });
        }
    };

    private View.OnClickListener clearData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resets every step and number to the starting state, then redraws. The number row is
            // inflated again with empty fields, because neither number is above 0.
            remindItem = null;
            inputStep = new boolean[]{false, false, false};
            inputNumbers = new int[]{-1, -1};
            schedule_date = null;

            myCustomAdapter.notifyDataSetChanged();
        }
    };

    private View.OnClickListener selectRemindDept = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Choosing a department switches the helper to it by list index and clears steps 2 and
            // 3, since a date or session picked for another department no longer applies.
            String[] nameList = Databall.Share().bookingHelper.toDeptNameList();
            showItemsDialog(context, "請選擇提醒科別", nameList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Databall.Share().bookingHelper.changeToDept(which);
                    inputStep[0] = true;
                    inputStep[1] = false;
                    inputStep[2] = false;
                    myCustomAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    private View.OnClickListener selectRemindDate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog shows the first display string from DateHelper for each schedule_Date
            // entry, in list order, so the picked index maps straight back to that list.
            if(inputStep[0]){
                String[] newList = new String[Databall.Share().bookingHelper.schedule_Date.size()];
                for(int x=0; x<Databall.Share().bookingHelper.schedule_Date.size(); x++){
                    String[] names = DateHelper.toROCShowString(Databall.Share().bookingHelper.schedule_Date.get(x));
                    newList[x] = names[0];
                }
                showItemsDialog(context, "請選擇提醒日期", newList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        schedule_date = Databall.Share().bookingHelper.schedule_Date.get(which);
                        inputStep[0] = true;
                        inputStep[1] = true;
                        inputStep[2] = false;
                        myCustomAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                showAlertDialog("提醒您", "請先選擇看診科別");
            }
        }
    };

    private View.OnClickListener selectSchedultItem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(inputStep[1]){
                scheduleList.clear();
                // Gathers every session of every shift on the chosen day into one list, then sorts
                // it by comparing the toSortkey strings.
                Schedule_Day day = Databall.Share().bookingHelper.schedule.get(schedule_date);
                for(Integer key:day.getShifts().keySet()){
                    ArrayList<Schedule_Item> items = day.getShifts().get(key);
                    for(Schedule_Item bb:items){
                        scheduleList.add(bb);
                    }
                }

                Collections.sort(scheduleList, (Schedule_Item obj1, Schedule_Item obj2)->{
                    String key1 = obj1.toSortkey();
                    String key2 = obj2.toSortkey();
                    return key1.compareTo(key2);
                });
                
                String[] newList = new String[scheduleList.size()];
                int x=0;
                for(Schedule_Item bb:scheduleList){
                    newList[x] = bb.toRemind();
                    x++;
                }

                // Picking a session sets only the step 3 flag; the earlier flags stay as they are.
                showItemsDialog(context, "請選擇提醒診間資訊", newList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindItem = scheduleList.get(which);
                        inputStep[2] = true;
                        myCustomAdapter.notifyDataSetChanged();
                    }
                });
            }else{
                showAlertDialog("提醒您", "請先選擇看診日期");
            }
        }
    };

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] strings) {
            super(context, textViewResourceId, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and does not reuse convertView, so images, texts and
            // listeners are set again from the current state on every redraw.
            LayoutInflater inflater = getLayoutInflater();
            View row;

            // Rows 0 to 2 share one layout. The flag for that row's step picks the done or open
            // image and decides whether the detail text is filled.
            if(position<3) {
                row = inflater.inflate(R.layout.remind_step12_item_cell, parent, false);

                ImageButton actionBT = (ImageButton) row.findViewById(R.id.stepImageButton);
                TextView detailTextview = (TextView) row.findViewById(R.id.memoTextview);

                switch (position){
                    case 0:
                        if(inputStep[0]){
                            actionBT.setBackgroundResource(R.drawable.remind_01_02_00);
                            detailTextview.setText(Databall.Share().bookingHelper.deptName);
                        }else{
                            actionBT.setBackgroundResource(R.drawable.remind_01_01_00);
                            detailTextview.setText("");
                        }
                        actionBT.setOnClickListener(selectRemindDept);
                        break;
                    case 1:
                        if(inputStep[1]){
                            actionBT.setBackgroundResource(R.drawable.remind_02_02_00);
                            String[] names = DateHelper.toROCShowString(schedule_date);
                            detailTextview.setText(names[0]);
                        }else{
                            actionBT.setBackgroundResource(R.drawable.remind_02_01_00);
                            detailTextview.setText("");
                        }
                        actionBT.setOnClickListener(selectRemindDate);
                        break;
                    // Position 2 falls through to this branch.
                    default:
                        if(inputStep[2]){
                            actionBT.setBackgroundResource(R.drawable.remind_03_02_00);
                            // remindItem is set whenever this flag is true, because step 3 sets
                            // both together and a clear resets both.
                            detailTextview.setText(remindItem.toRemind());
                        }else{
                            actionBT.setBackgroundResource(R.drawable.remind_03_01_00);
                            detailTextview.setText("");
                        }
                        actionBT.setOnClickListener(selectSchedultItem);
                        break;
                }

            }else {
                row = inflater.inflate(R.layout.remind_step3_item_cell, parent, false);
                row = setToNumberCell(row, position);
            }
            return row;
        }
    }

    /**
     * Fills the number row and wires its two fields so that what is typed reaches inputNumbers.
     * The two fields are wired the same way, each with its own index.
     */
    private View setToNumberCell(View row, int position) {
        EditText appoNoEditText = (EditText) row.findViewById(R.id.appoNoEditText);
        // A number is shown here only when it is above 0.
        if(this.inputNumbers[0] > 0){
            appoNoEditText.setText("看診號:"+String.valueOf(this.inputNumbers[0]));
        }

        EditText remindNoEditText = (EditText) row.findViewById(R.id.remindNoEditText);
        if(this.inputNumbers[1] > 0){
            remindNoEditText.setText("提醒號:"+String.valueOf(this.inputNumbers[1]));
        }

        // Returning false leaves the action unconsumed, so the field's own handling still runs.
        // Clearing focus fires the focus listener below, which puts the label prefix back.
        appoNoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    appoNoEditText.clearFocus();
                }
                return false;
            }
        });

        remindNoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    remindNoEditText.clearFocus();
                }
                return false;
            }
        });

        // When the field gains focus it shows the bare number for editing; when it loses focus it
        // shows the prefixed label. Setting the text fires the watcher, which reads the number
        // back: 12 becomes "看診號:12", which fails parseInt, splits to "12", and leaves
        // inputNumbers[0] at 12. At -1 neither branch changes the text.
        appoNoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(inputNumbers[0]>=0)
                        appoNoEditText.setText("看診號:"+String.valueOf(inputNumbers[0]));
                }else{
                    if(inputNumbers[0]>-1)
                        appoNoEditText.setText(String.valueOf(inputNumbers[0]));
                }
            }
        });

        remindNoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(inputNumbers[1]>=0)
                        remindNoEditText.setText("提醒號:"+String.valueOf(inputNumbers[1]));
                }else{
                    if(inputNumbers[1]>-1)
                        remindNoEditText.setText(String.valueOf(inputNumbers[1]));
                }
            }
        });
        appoNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Logs the field's text before each change.
                NSLog(String.valueOf(s));
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Plain digits parse directly. Prefixed text fails parseInt and is split on ":",
                // so "看診號:12" gives the last part "12" and the number 12. An empty field, or text
                // that gives no number, leaves the previous number in place.
                if(appoNoEditText.getText().toString().length()>0){
                    try {
                        inputNumbers[0] = Integer.parseInt(appoNoEditText.getText().toString());
                    }catch (NumberFormatException e){
                        String[] strs = appoNoEditText.getText().toString().split(":");
                        try {
                            inputNumbers[0] = Integer.parseInt(strs[strs.length - 1]);
                        } catch (NumberFormatException notANumber) {
                            // Too large for a number, or nothing after the prefix: the previous
                            // number stays.
                        }
                    }
                }
            }
        });

        remindNoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parses this field the same way as the appointment field, but writes to
                // inputNumbers[1].
                if(remindNoEditText.getText().toString().length()>0){
                    try {
                        inputNumbers[1] = Integer.parseInt(remindNoEditText.getText().toString());
                    }catch (NumberFormatException e){
                        String[] strs = remindNoEditText.getText().toString().split(":");
                        try {
                            inputNumbers[1] = Integer.parseInt(strs[strs.length - 1]);
                        } catch (NumberFormatException notANumber) {
                            // Too large for a number, or nothing after the prefix: the previous
                            // number stays.
                        }
                    }
                }
            }
        });

        // The hide button sends Done to both fields and clears their focus, so both go back to
        // showing their prefixed labels.
        ImageButton hideMe = (ImageButton)row.findViewById(R.id.hideMe);
        hideMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appoNoEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                appoNoEditText.clearFocus();
                remindNoEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
                remindNoEditText.clearFocus();
            }
        });
        return row;
    }
}
