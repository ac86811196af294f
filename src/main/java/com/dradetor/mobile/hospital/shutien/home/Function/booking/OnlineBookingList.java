/*
 * Lists the patient's online bookings held in the shared bookingHelper.bookingList, with a memo
 * cell at the end, and cancels a booking when its row or its cancel button is tapped. showDataList
 * mirrors the list with one 0 per booking and a final 99 sentinel, so list positions line up with
 * bookingList indexes and the last position is the memo. cancelBooking(int) asks for confirmation
 * and records the row in index. cancelBooking(Booking_Item) sends the request built from the
 * intent's user record, and on success removes that row's reminder and booking, then rebuilds the
 * adapter through reloadDate.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.booking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.Booking_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBookingList extends FMActivate {

    /**
     * Intent extra key for the user record as Gson JSON; the record forms the base of every cancel
     * request.
     */
    public final static String BookingUserInfo = "Booking User Infomation";
    private UserItem saveUserItem;
    private ListView base;
    /**
     * Row chosen in cancelBooking(int), read by the success callback to remove the matching
     * reminder and booking once the server replies.
     */
    private int index;
    private MyCustomAdapter myCustomAdapter;
    /**
     * One cell type per list position: 0 for a booking, 99 for the trailing memo.
     */
    private ArrayList<Integer> showDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base);

        this.setFunctionTheme();

        //取得使用者資料
        if (this.getIntent().getExtras() != null) {
            String userItem = this.getIntent().getStringExtra(BookingUserInfo);
            Gson gson = new Gson();
            saveUserItem = gson.fromJson(userItem, UserItem.class);
        }

        showDataList = new ArrayList<>();

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cancelBooking(position);
            }
        });

        reloadDate();
    }

    /**
     * Rebuilds the type list and a new adapter from the current bookings; for example, 2 bookings
     * give [0, 0, 99], with positions 0 and 1 as bookings and 2 as the memo.
     */
    public void reloadDate() {
        showDataList.clear();
        for (int i = 0; i < Databall.Share().bookingHelper.bookingList.size(); i++) {
            showDataList.add(0);
        }
        // 99 marks the trailing memo cell
        showDataList.add(99);

        myCustomAdapter = new MyCustomAdapter(this, R.layout.onlinebooking_list_cell, showDataList);
        base.setAdapter(myCustomAdapter);
    }


    public class MyCustomAdapter extends ArrayAdapter<Integer> {
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Integer> list) {
            super(context, textViewResourceId, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //取得下方資料
            LayoutInflater inflater = getLayoutInflater();

            // Bookings come first, so any position that is not the memo indexes bookingList
            // directly.
            int value = showDataList.get(position);
            if (value == 99) {
                // A fresh view is inflated on every call; convertView is not reused.
                View view = inflater.inflate(R.layout.foot_memo_cell, parent, false);
                TextView memoTextview = (TextView) view.findViewById(R.id.memoTextview);
                memoTextview.setText(Databall.Share().getMemoList.memoItem.getTimetable());
                return view;
            }

            View view = inflater.inflate(R.layout.onlinebooking_list_cell, parent, false);
            Booking_Item item = Databall.Share().bookingHelper.bookingList.get(position);
            TextView textview = (TextView) view.findViewById(R.id.memoTextView);
            textview.setText(item.toShowString());

            ImageButton cancelImageBtn = (ImageButton) view.findViewById(R.id.cancelImageBtn);
            // The row position is stored as the button's tag and parsed back in onClick, so a tap
            // on the button takes the same path as a tap on the row.
            cancelImageBtn.setTag(position);
            cancelImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int row = Integer.parseInt(v.getTag().toString());
                    cancelBooking(row);
                }
            });

            return view;
        }
    }

    private void cancelBooking(final Booking_Item item) {
        // The request starts from the user's detail data, then adds the booking's rid and reminder
        // data.
        JSONObject sendParams = saveUserItem.toDetailData();
        try {
            sendParams.put("rid", item.getBookingID());
            sendParams.put("remind", item.toRemindData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showCover();
        Databall.Share().bookingHelper.startToCancelBooking(context, sendParams, new BookingHelper.Callback() {
            @Override
            public void getDataDidFinish(final int code, final String message, final FHCReturnItem fhcReturnItem) {
                OnlineBookingList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        if (code == 0) {
                            // Removal uses the saved index rather than the item argument; the
                            // reminder is removed and persisted before the booking leaves the
                            // list, then the list is rebuilt.
                            Booking_Item bookingItem = Databall.Share().bookingHelper.bookingList.get(index);
                            Databall.Share().remindInfo.remove(bookingItem.toRemindKey());
                            Databall.Share().saveRemind();
                            Databall.Share().bookingHelper.bookingList.remove(index);
                            reloadDate();
                            // With bookings left, a plain alert is shown; with none left, the only
                            // button returns to the menu.
                            if (Databall.Share().bookingHelper.bookingList.size() > 0) {
                                showAlertDialog("取消掛號完成", message);
                            } else {
                                popupMessage("取消掛號完成", message, "回功能首頁", null, new FMActivate.Callback() {
                                    @Override
                                    public void userSelect(final boolean confirm) {
                                        backToMenu();
                                    }
                                });
                            }
                        } else {
                            showAlertDialog("取消掛號失敗", message);
                        }
                    }
                });
            }
        });
    }

    //取消掛號
    public void cancelBooking(final int index) {
        NSLog("" + index);
        int cellID = showDataList.get(index);
        // A tap on the memo cell is ignored.
        if (cellID != 99) {
            this.index = index;
            final Booking_Item item = Databall.Share().bookingHelper.bookingList.get(index);
            popupMessage("取消掛號", item.toAskCancelString(), "我要取消掛號", "我按錯了", new Callback() {
                @Override
                public void userSelect(final boolean confirm) {
                    if (confirm) {
                        cancelBooking(item);
                    }
                }
            });
        }
    }

}
