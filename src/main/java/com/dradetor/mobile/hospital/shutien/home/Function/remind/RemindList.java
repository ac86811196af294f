/*
 * Lists the saved visit reminders by their keys in the shared reminder map, sorted, with an add
 * row at the end. Tapping a reminder asks for confirmation, cancels it on the server, and removes
 * it locally on success. Tapping the add row opens the input screen through an activity-result
 * launcher, and a RESULT_OK from that screen rebuilds the list. Every rebuild goes through
 * reloadDate, which makes a new adapter over showDataList.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindList extends FMActivate{

    private ListView base;
    private int index;
    /**
     * Holds the sorted reminder keys followed by the marker "99". A row's position indexes this
     * list both for drawing the row and for handling its click.
     */
    private ArrayList<String> showDataList;
    private MyCustomAdapter myCustomAdapter;

    private UserItem saveUserItem;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base);
        this.setFunctionTheme();

        // The booking helper is shared through Databall, so it is only created here when none
        // exists yet.
        if(Databall.Share().bookingHelper ==null){
            Databall.Share().bookingHelper = new BookingHelper();
        }

        this.showDataList = new ArrayList<>();

        this.base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                NSLog(String.valueOf(position));
                final String key = showDataList.get(position);
                // The marker row opens the add screen. Any other row is treated as a reminder key
                // to cancel.
                if(key.equals("99")){
                    addRemind();
                }else {
                    cancelRemind(key);
                }
            }
        });

        reloadDate();
    }

    /**
     * The keys are sorted as strings before "99" is appended, so the add row is always last. When
     * the map is empty, the add row is the only row.
     */
    public void reloadDate(){
        showDataList.clear();
        for(String key: Databall.Share().remindInfo.keySet()) {
            showDataList.add(key);
        }

        Collections.sort(showDataList);
        showDataList.add("99");

        // Each reload sets a new adapter on the list instead of refreshing the old one.
        myCustomAdapter = new MyCustomAdapter(this, R.layout.remind_list_item_cell, showDataList);
        base.setAdapter(myCustomAdapter);
    }

    private void addRemind(){
        Intent intent = new Intent();
        intent.setClass(this, RemindAddNewDataInput.class);
        startFMActivityForResult.launch(intent);
    }

    private void cancelRemind(String key){
        Schedule_Item item = Databall.Share().remindInfo.get(key);
        // item is the reminder stored under this key. The dialog shows its cancel text with a
        // confirm button and a back button, and a request is only sent when the user confirms.
        popupMessage("取消掛號", item.toAskCancelString(), "我要取消提醒", "我按錯了", new Callback() {
            @Override
            public void userSelect(boolean ifOK) {
                if(ifOK){
                    // The request body has the same {"remind": ...} shape that the add screen
                    // sends.
                    JSONObject remindData = item.toRemindData();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("remind", remindData);
                    }catch (JSONException e){

                    }
                    showCover();
                    // Once the server has cancelled it, the local entry is removed and saved, and
                    // the list is rebuilt on the main thread; else the reminder stays.
                    Databall.Share().bookingHelper.remindCancel(context, data, new BookingHelper.Callback() {
                        @Override
                        public void getDataDidFinish(int status, String str, FHCReturnItem item) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideCover();
                                    if (status == 0) {
                                        Databall.Share().remindInfo.remove(key);
                                        Databall.Share().saveRemind();
                                        reloadDate();
                                    } else {
                                        showAlertDialog("取消提醒失敗", str);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<String> strings) {
            super(context, textViewResourceId, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row;
            String key = showDataList.get(position);
            // The marker gets the add layout, whose own button opens the add screen just as
            // tapping the row does. Every other key shows the display text of its stored item.
            if(key.equals("99")){
                row = inflater.inflate(R.layout.remind_add_item_cell, parent, false);
                ImageButton addRemindBt = (ImageButton) row.findViewById(R.id.addNewRemindImageButton);
                addRemindBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addRemind();
                    }
                });
            }else {
                row = inflater.inflate(R.layout.remind_list_item_cell, parent, false);
                Schedule_Item item = Databall.Share().remindInfo.get(key);
                TextView text = (TextView) row.findViewById(R.id.memoTextView);
                text.setText(item.toShowString());
            }
            return row;
        }
    }

    /**
     * Registered as a field initializer, which is before the activity starts, as
     * registerForActivityResult requires. Constant.Result_Finish from the child closes this screen
     * too. RESULT_OK means a reminder was saved, so the list is reloaded.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(result.getResultCode() == Constant.Result_Finish){
                    backToMenu();
                }
                if(result.getResultCode() == Activity.RESULT_OK){
                    reloadDate();
                }
            }
    );
}
