/*
 * Runs the online booking screen: a horizontal strip of schedule dates, a list of sessions for the
 * selected date, optional leave notes, and a booking-notes viewer. Schedule data lives in the
 * shared Databall.Share().bookingHelper. onCreate either loads that data or switches it to the
 * doctor and department in the intent extras. Then reloadDate builds the date strip and
 * showScheduleByDate fills the session list. nowSelectDateIndex is the shared state: the date
 * adapter highlights it, date taps change it, and the list adapter and row clicks read schedule
 * entries through it. Network callbacks move to the UI thread with runOnUiThread before touching
 * views.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.booking;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.RestNote;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetDatas;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetPdfFile;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.PDFViewer;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.Team;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.WebView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class OnlineBooking extends FMActivate {


    // Value
    private LinearLayoutManager horizontalLayout;
    /**
     * Index into bookingHelper.schedule_Date of the date whose sessions are listed. Every load
     * path sets it to 0, and a date tap sets it to the tapped position.
     */
    private int nowSelectDateIndex;
    /**
     * Rows built by toShowArray for the selected date. A row whose first value is 99 is the
     * footer. A row whose second value is -1 is a shift title. Any other row is passed to
     * getScheduleItem to find a bookable slot.
     */
    private ArrayList<int[]> showDataList;
    /**
     * Leave notes parsed from JSON in showRestNote; only set when the note string is longer than
     * 10 characters.
     */
    private ArrayList<RestNote> restNoteList;
    private MyRestAdapter myRestAdapter;
    private MyCustomAdapter myCustomAdapter;

    // Cell
    private DateAdapter mAdapter;
    private RecyclerView dateRecycleView;
    private ListView base, baseRestNote;

    //------------------------------------------- Override ------------------------------------------
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlinebooking); // Set Layout
        setFunctionTheme();

        // Set Cell
        this.dateRecycleView = (RecyclerView) findViewById(R.id.dateRecycleView);

        // The toggle below treats only GONE as closed, so any other visibility is closed on the
        // next tap.
        this.baseRestNote = (ListView) findViewById(R.id.baseRestNote);
        ImageButton restNoteBtn = (ImageButton) findViewById(R.id.restNoteBtn);


        restNoteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (baseRestNote.getVisibility() == View.GONE) {
                    // 開啟
                    baseRestNote.setVisibility(View.VISIBLE);
                    // The button's selected state follows whether the leave-note list is open.
                    v.setSelected(true);
                } else {
                    // 關閉
                    baseRestNote.setVisibility(View.GONE);
                    v.setSelected(false);
                }
            }
        });




        // Reg Cell
        this.base = (ListView) findViewById(R.id.base);
        this.base.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Logs the tapped row position.
                NSLog(String.valueOf(position));

                int[] showData = showDataList.get(position);

                // Footer and shift-title rows carry no slot, so taps on them stop here, before
                // getScheduleItem is reached.
                if (showData[0] == 99 || showData[1] == -1) {
                    // FOOT or TITLE
                    return;
                }


                // Uses the same date index and row values the adapter used to draw this row, so
                // the popup matches the visible cell.
                final Schedule_Item item = Databall.Share().bookingHelper.getScheduleItem(nowSelectDateIndex, showData);
                // Only slots whose REG_STATE is "Y" in either case continue. Uppercasing with
                // Locale.ROOT keeps the comparison free of locale-specific case rules.
                if (!item.getREG_STATE().toUpperCase(Locale.ROOT).equals("Y")) {
                    // Not available
                    return;
                }

                String message = item.toCheckBookingMessage();
                // The confirm choice leads to the data-input screen; the other choice does
                // nothing.
                popupMessage("預約掛號", message, "我要掛號", "我按錯了", new FMActivate.Callback() {
                    @Override
                    public void userSelect(boolean confirm) {
                        if (confirm) {
                            // Bundle
                            Bundle bundle = new Bundle();
                            // The next screen receives the selected date string and the whole slot
                            // serialized to JSON by Gson, so it can rebuild the Schedule_Item.
                            bundle.putString(OnlineBookingDataInput.BookingDate, Databall.Share().bookingHelper.schedule_Date.get(nowSelectDateIndex));
                            bundle.putString(OnlineBookingDataInput.BookingData, new Gson().toJson(item));
                            // Change Page
                            Intent intent = new Intent();
                            intent.setClass(OnlineBooking.this, OnlineBookingDataInput.class);
                            intent.putExtras(bundle);
                            // Starts the screen through FMActivate's startFMActivityForResult
                            // launcher, where any returned result is handled.
                            startFMActivityForResult.launch(intent);
                        }
                    }
                });
            }
        });

        // Reg ImageButton
        ImageButton bookingMemoBtn = (ImageButton)findViewById(R.id.bookingMemoBtn);
        bookingMemoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cover stays up across the chained requests. The error branch below hides it,
                // and otherwise the callback in getPdfFile or getNoteWebVersion hides it.
                showCover();
                if (Databall.Share().getDatas ==null) {
                    Databall.Share().getDatas = new GetDatas();
                }

                // The "regnote_shutien_pdf" reply decides the format. A message containing "pdf"
                // is treated as a file URL, or as an error when code is not 200. Any other message
                // falls back to the web version.
                Databall.Share().getDatas.reloadData(context, "regnote_shutien_pdf", new GetDatas.Callback() {
                    @Override
                    public void getDataDidFinish(int code, String message) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Example: code 200 with a message containing "pdf" starts a
                                // download. Code 500 with such a message shows an alert. A message
                                // without "pdf" opens the web version whatever the code.
                                boolean isPDF = (message.contains("pdf"));

                                if (isPDF) {
                                    if (code==200) {
                                        getPdfFile(message);
                                    } else {
                                        hideCover();
                                        showAlertDialog("", message);
                                    }

                                } else {
                                    getNoteWebVersion();
                                }
                            }
                        });
                    }
                });
            }
        });




        // 初始化
        Bundle bundle = this.getIntent().getExtras();
        // A helper that another screen created empty has no schedule yet, so it is loaded too.
        // All three paths set nowSelectDateIndex to 0 before reloadDate. showScheduleByDate reads
        // schedule_Date at that index, so the index must be valid for the loaded dates.
        if (bundle != null) {
            // Both keys come from Team, which builds the extras when it opens this screen.
            String doctorName = bundle.getString(Team.SCHEDULE_DOC_Name);
            String deptName = bundle.getString(Team.Team_Dept_Name);

            // The schedule is fetched when there is no shared helper or the helper holds no
            // scheduleData.
            if (Databall.Share().bookingHelper == null || Databall.Share().bookingHelper.scheduleData == null) {
                showCover();
                // Replaces the shared helper, so other screens using Databall see this fresh one.
                Databall.Share().bookingHelper = new BookingHelper();
                Databall.Share().bookingHelper.startToGetData(this.context, doctorName, new BookingHelper.Callback() {
                    @Override
                    public void getDataDidFinish(int code, String message, FHCReturnItem returnItem) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                hideCover();
                                if (code == 200) {
                                    nowSelectDateIndex = 0;
                                    // Switches the helper to this department and doctor before
                                    // reloadDate reads schedule_Date, so the strip shows this
                                    // doctor's dates.
                                    Databall.Share().bookingHelper.changeToDoctor(deptName, doctorName);
                                    reloadDate(); // Action
                                } else {
                                    // On failure the message is shown through
                                    // showAlertDialogAndReturn and the schedule is never drawn.
                                    showAlertDialogAndReturn("", message);
                                }
                            }
                        });
                    }
                });
            } else {
                // The helper already has data, so it is switched and drawn at once, with no cover
                // or network call.
                Databall.Share().bookingHelper.changeToDoctor(deptName, doctorName);
                nowSelectDateIndex = 0;
                reloadDate(); // Action
            }
        } else {
            // With no extras, the shared bookingHelper is drawn as it stands, without loading.
            nowSelectDateIndex = 0;
            reloadDate(); // Action
        }




    }





    //-------------------------------------------- Function ------------------------------------------
    public void getPdfFile(String urlString) {
        // The downloader is created lazily and kept in Databall for reuse.
        if (Databall.Share().getPdfFile == null) {
            Databall.Share().getPdfFile = new GetPdfFile();
        }
        // Every download is saved under the same name "memo.pdf". On success the file opens in
        // PDFViewer titled "掛號須知".
        Databall.Share().getPdfFile.getFile(this.context, urlString, "memo.pdf", new GetPdfFile.Callback() {
            @Override
            public void getFileDidFinish(boolean success, String filePath) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideCover();
                        if (success) {
                            Intent intent = new Intent();
                            intent.putExtra(PDFViewer.TITLE_STRING, "掛號須知");
                            intent.putExtra(PDFViewer.FILE_PATH, filePath);
                            intent.setClass(context, PDFViewer.class);
                            startActivity(intent);
                        } else {
                            // On failure, the second callback argument carries the text that is
                            // shown instead of a path.
                            showAlertDialogAndReturn("", filePath);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches "regnote_shutien" and, on code 200, hands the returned message to WebView under
     * SHOW_URL with type SHOW_Type_Html. Any other code shows the message in an alert.
     */
    public void getNoteWebVersion() {
        if (Databall.Share().getDatas == null) {
            Databall.Share().getDatas = new GetDatas();
        }
        Databall.Share().getDatas.reloadData(context, "regnote_shutien", new GetDatas.Callback() {
            @Override
            public void getDataDidFinish(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Hides the cover that bookingMemoBtn raised before the PDF check.
                        hideCover();
                        if (code == 200) {

                            Bundle bundle = new Bundle();
                            bundle.putString(WebView.SHOW_Type, WebView.SHOW_Type_Html);
                            bundle.putString(WebView.SHOW_URL, message);
                            bundle.putString(WebView.FUN_Name, "掛號須知");

                            Intent intent = new Intent();
                            intent.setClass(context, WebView.class);
                            intent.putExtras(bundle);
                            startActivity(intent);

                        } else {
                            showAlertDialog("", message);
                        }
                    }
                });
            }
        });
    }



    /**
     * Lists the leave notes of the department shown; runs once the schedule is loaded.
     */
    private void showRestNote() {
        // Logs the current department name.
        Databall.Share().nslog(Databall.Share().bookingHelper.deptName);
        ImageButton restNoteBtn = (ImageButton) findViewById(R.id.restNoteBtn);

        // Process
        String restNoteStr = Databall.Share().bookingHelper.getRestNote();
        // Rest-note strings of 10 characters or fewer, or none, are not parsed. No adapter is set
        // and the toggle button is hidden, so the rest list can never be opened.
        if (restNoteStr != null && restNoteStr.length() > 10) {

            // Format
            Databall.Share().nslog(restNoteStr);
            // The TypeToken keeps the generic ArrayList<RestNote> type, so Gson builds RestNote
            // objects rather than untyped maps.
            Type tokenType = new TypeToken<ArrayList<RestNote>>() {}.getType();
            this.restNoteList = new Gson().fromJson(restNoteStr, tokenType);

            // Adaptor
            this.myRestAdapter = new MyRestAdapter(this, R.layout.onlinebooking_rest_cell, this.restNoteList);
            // Sets the list's adapter; the list stays closed until restNoteBtn toggles it.
            this.baseRestNote.setAdapter(this.myRestAdapter);
        } else {
            // 沒換 adaptor 換 button 的
            restNoteBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the leave notes, the date strip's adapter and layout manager, and then the session
     * list. It must run only after bookingHelper holds a schedule.
     */
    public void reloadDate() {
        showRestNote();
        // 初始化cell
        this.mAdapter = new DateAdapter(Databall.Share().bookingHelper.schedule_Date);
        this.horizontalLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.dateRecycleView.setLayoutManager(horizontalLayout);
        this.dateRecycleView.setAdapter(mAdapter);

        // 排程顯示
        showScheduleByDate();
    }



    /**
     * notifyDataSetChanged rebinds every date cell, so the highlight moves to the new
     * nowSelectDateIndex.
     */
    public void showScheduleByDate() {
        // 更新 cell
        mAdapter.notifyDataSetChanged();

        // 提出資料
        String nowDate = Databall.Share().bookingHelper.schedule_Date.get(nowSelectDateIndex);
        // Action
        this.showDataList = Databall.Share().bookingHelper.schedule.get(nowDate).toShowArray();
        // A new adapter is set for each date instead of changing the rows of the old one.
        this.myCustomAdapter = new MyCustomAdapter(this, R.layout.onlinebooking_date_item, this.showDataList);
        this.base.setAdapter(this.myCustomAdapter);
    }






    //------------------------------------------ Adapter ------------------------------------------
    public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

        private ArrayList<String> localDataSet;


        /**
         * Initialize the dataset of the Adapter.
         *
         * @param dataSet ArrayList<String> containing the data to populate views to be used
         * by RecyclerView.
         */
        public DateAdapter(ArrayList<String> dataSet) {
            // Stores the caller's list; positions here match indexes into schedule_Date and
            // nowSelectDateIndex.
            this.localDataSet = dataSet;
        }


        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Create a new view, which defines the UI of the list item
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.onlinebooking_date_item, viewGroup, false);

            // The click listener is attached once, when the holder is created.
            return new ViewHolder(view);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView dateTextView;
            private final ImageButton dateButton;

            public ViewHolder(View view) {
                super(view);
                // Define click listener for the ViewHolder's View
                dateTextView = (TextView) view.findViewById(R.id.dateTextView);
                dateButton = (ImageButton) view.findViewById(R.id.dateButton);
                dateButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                        // The button's tag holds the bound position as a string. Reading it at
                        // click time gives the current position even after the holder is recycled.
                        nowSelectDateIndex = Integer.parseInt(dateButton.getTag().toString());
                        showScheduleByDate();
                    }
                });
            }

            public TextView getTextView() {
                return dateTextView;
            }

            public ImageButton getDateButton() {
                return dateButton;
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            // Get element from your dataset at this position and replace the
            // contents of the view with that element
            String showDateStr = DateHelper.toROCShowString(localDataSet.get(position), 0);
            viewHolder.getTextView().setText(showDateStr);
            // Only the cell at nowSelectDateIndex gets the selected background; every other cell
            // is reset, which also clears recycled cells.
            if(position == nowSelectDateIndex) {
                // Selected date
                viewHolder.getTextView().setBackgroundResource(R.mipmap.booking_01_02);
            } else {
                viewHolder.getTextView().setBackgroundResource(R.mipmap.booking_01_01);
            }
            // The tag is refreshed on every bind because a holder can move to another position.
            viewHolder.getDateButton().setTag(String.valueOf(position));

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // One cell per schedule date.
            return localDataSet.size();
        }



    }


    public class MyCustomAdapter extends ArrayAdapter<int[]> {
        private ArrayList<int[]> showDataList;
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<int[]> showDataList) {
            super(context, textViewResourceId, showDataList);
            // Keeps its own reference to the rows so getView can read the int arrays directly.
            this.showDataList = showDataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every row, using one of three layouts chosen by the
            // row's values.
            LayoutInflater inflater = getLayoutInflater();

            int[] showData = this.showDataList.get(position);
            // The footer check comes first, so a row like [99, -1] is drawn as the footer, not as
            // a title.
            if (showData[0] == 99) {
                // Foot
                View customView = inflater.inflate(R.layout.foot_memo_cell, parent, false);

                TextView titleTextView = (TextView) customView.findViewById(R.id.memoTextview);
                // The footer text is the timetable from the shared getMemoList, the same for every
                // date.
                titleTextView.setText(Databall.Share().getMemoList.memoItem.getTimetable());

                return customView;
            } else if (showData[1] == -1) {
                // Title
                View customView = inflater.inflate(R.layout.onlinebooking_title_cell, parent, false);

                TextView titleTextView = (TextView) customView.findViewById(R.id.titleTextView);

                String nowDate = Databall.Share().bookingHelper.schedule_Date.get(nowSelectDateIndex);

                // The title is the shift name from toShowShiftName(showData[0]) with "診" appended.
                // It is looked up for the currently selected date.
                titleTextView.setText(Databall.Share().bookingHelper.schedule.get(nowDate).toShowShiftName(showData[0]) + "診");

                return customView;

            } else {
                // Normal
                View customView = inflater.inflate(R.layout.onlinebooking_data_cell, parent, false);

                // Data
                Schedule_Item item = Databall.Share().bookingHelper.getScheduleItem(nowSelectDateIndex, showData);

                // docNameTextView
                TextView docNameTextView = (TextView) customView.findViewById(R.id.doctorTextView);
                docNameTextView.setText(item.getDOC_NAME());

                // memoTextView
                TextView memoTextView = (TextView) customView.findViewById(R.id.memoTextView);
                // The note goes on a second line only when it is non-empty. Example: floor "2F"
                // and room "A" with no note give "2FA".
                if (item.getOPD_NOTE().length() > 0) {
                    memoTextView.setText(item.getFLOOR() + item.getROOM_NAME() + "\n" + item.getOPD_NOTE());
                } else {
                    memoTextView.setText(item.getFLOOR() + item.getROOM_NAME());
                }

                return customView;
            }
        }
    }

    public class MyRestAdapter extends ArrayAdapter<RestNote> {
        private ArrayList<RestNote> showDataList;
        public MyRestAdapter(Context context, int textViewResourceId, ArrayList<RestNote> showDataList) {
            super(context, textViewResourceId, showDataList);
            this.showDataList = showDataList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            // Each leave-note row shows one RestNote's note text and doctor name.
            RestNote restNote = this.showDataList.get(position);

            View customView = inflater.inflate(R.layout.onlinebooking_rest_cell, parent, false);

            // memoTextView
            TextView memoTextView = (TextView) customView.findViewById(R.id.memoTextView);
            // The note text goes in memoTextView and the doctor name in doctorTextView, as in the
            // session cells.
            memoTextView.setText(restNote.getOFF_NOTE());

            // docNameTextView
            TextView docNameTextView = (TextView) customView.findViewById(R.id.doctorTextView);
            docNameTextView.setText(restNote.getDOC_NAME());

            return customView;

        }
    }
}
