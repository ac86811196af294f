/*
 * Shows medical reports as an expandable list: one header row per report and, when expanded, a
 * single detail row with that report's date, doctor and conclusion. createShowList flattens
 * memberHelper.getReports() into showList. The detail row reads the same report object as its
 * header, so it needs no further index. Tapping a header flips the expanded flag stored on the
 * report and rebuilds the list. MyCustomAdapter draws each position by looking it up in showList.
 * It shares the lab screen's layout and memo text.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.HealthReport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.HealthRecord_Show_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.Report_Result_Item;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;

public class Reports extends FMActivate {
    /**
     * Flattened rows in display order; the click handler and getView look entries up by position,
     * so it must match the adapter's contents.
     */
    private ArrayList<HealthRecord_Show_Item> showList;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_and_report);

        this.setFunctionTheme();

        showList = new ArrayList<>();

        //showMemo
        TextView memoTextView = (TextView) this.findViewById(R.id.memoTextView);
        memoTextView.setText(Databall.Share().getMemoList.memoItem.getReportMemo());

        this.base = (ListView) this.findViewById(R.id.base);
        this.base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HealthRecord_Show_Item showItem = showList.get(i);
                switch (showItem.getType()) {
                    case 0:
                        // The flag lives on the shared Report_Result_Item, so the detail row shows
                        // or hides according to state kept outside this activity.
                        Report_Result_Item reportItem = Databall.Share().memberHelper.getReports().get(showItem.getGroupIndex());
                        reportItem.setExtent(!reportItem.isExtent());
                        createShowList();
                        break;
                    // Detail rows ignore taps.
                    default:
                        break;
                }
            }

        });
        // Created before createShowList, because that method clears and refills this adapter.
        myCustomAdapter = new MyCustomAdapter(this, R.layout.labs_group_cell, showList);
        this.base.setAdapter(myCustomAdapter);

        createShowList();
    }
    /**
     * Each report adds a header row, plus one detail row when expanded. For example, three reports
     * with only the second expanded give four rows: header 0, header 1, detail 1, header 2.
     */
    public void createShowList(){
        ArrayList<HealthRecord_Show_Item> sl = new ArrayList<>();

        int groupIndex = 0;
        for (Report_Result_Item item : Databall.Share().memberHelper.getReports()){
            sl.add(new HealthRecord_Show_Item(0, groupIndex));

            if(item.isExtent()){
                // The third argument fills the item slot. getView reads only the type and group
                // index here, so the value has no effect.
                sl.add(new HealthRecord_Show_Item(1, groupIndex, 0));
            }

            groupIndex += 1;
        }

        // The adapter keeps its constructor's list, so clear and addAll update what is displayed;
        // the reassignment only changes which list this class reads by position.
        this.showList = sl ;
        myCustomAdapter.clear();
        myCustomAdapter.addAll(this.showList);
        myCustomAdapter.notifyDataSetChanged();
    }

    public class MyCustomAdapter extends ArrayAdapter<HealthRecord_Show_Item> {

        public MyCustomAdapter(@NonNull Context context, int resource, ArrayList<HealthRecord_Show_Item> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Ignores convertView and inflates a fresh row on every call.
            LayoutInflater inflater = getLayoutInflater();
            View row;


            HealthRecord_Show_Item showItem = showList.get(position);
            Report_Result_Item reportItem = Databall.Share().memberHelper.getReports().get(showItem.getGroupIndex());

            switch (showItem.getType()){
                case 0:
                    // Group
                    row = inflater.inflate(R.layout.labs_group_cell, parent, false);
                    TextView groupTextView = (TextView) row.findViewById(R.id.groupTextView);
                    groupTextView.setText(reportItem.getItemName());

                    ImageView backgroundImageView = (ImageView)row.findViewById(R.id.backgroundImageView);
                    if(reportItem.isExtent()){
                        backgroundImageView.setImageResource(R.mipmap.inspection_02_02);
                    }
                    else{
                        backgroundImageView.setImageResource(R.mipmap.inspection_02_01);
                    }
                    break;
                // Every non-header row is a detail row and takes its date, doctor and conclusion
                // straight from the report at the group index.
                default:
                    // Detail
                    row = inflater.inflate(R.layout.report_detail_cell, parent, false);


                    TextView dateTextView = (TextView) row.findViewById(R.id.dateTextView);
                    dateTextView.setText(reportItem.getReportDate());

                    TextView doctorTextview = (TextView) row.findViewById(R.id.doctorTextview);
                    doctorTextview.setText(reportItem.getReportDocName());

                    TextView detailTextView = (TextView) row.findViewById(R.id.detailTextView);
                    detailTextView.setText(reportItem.getConclusion());
                    break;
            }

            return row;
        }
    }
}
