/*
 * Shows lab results as an expandable list with three levels: group, test item, and one row per
 * recorded value. createShowList walks memberHelper.getLabs() and flattens it into showList. Each
 * HealthRecord_Show_Item holds a row type (0 group, 1 item, 2 detail) and indices back into that
 * data. Tapping a group row flips the expanded flag stored on the group object itself and rebuilds
 * the list. MyCustomAdapter then resolves each position through showList back to the lab data when
 * it draws a row. The adapter must exist before createShowList runs, because that method refills
 * it.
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
import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.HealthRecord_Show_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.Lab_Detail_item;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.Lab_Group_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.Lab_Item_item;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;
import java.util.Locale;

public class Labs extends FMActivate {

    /**
     * Flattened rows in display order; the click handler and getView both index it by list
     * position, so it must match the adapter's contents entry for entry.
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
        // Uses the report memo, the same text the reports screen shows above its list.
        memoTextView.setText(Databall.Share().getMemoList.memoItem.getReportMemo());

        this.base = (ListView) this.findViewById(R.id.base);
        this.base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HealthRecord_Show_Item showItem = showList.get(i);
                switch (showItem.getType()) {
                    case 0:
                        // Expanded state is kept on the shared Lab_Group_Item rather than in this
                        // activity; rebuilding afterwards makes the group's child rows appear or
                        // disappear.
                        Lab_Group_Item groupItem = Databall.Share().memberHelper.getLabs().get(showItem.getGroupIndex());
                        groupItem.setExtent(!groupItem.isExtent());
                        createShowList();
                        break;
                    // Item and detail rows are display-only, so taps on them do nothing.
                    default:
                        break;
                }
            }

        });


        // The adapter is given the still-empty list and is created before createShowList, which
        // calls clear and addAll on it.
        myCustomAdapter = new MyCustomAdapter(this, R.layout.labs_group_cell, showList);
        this.base.setAdapter(myCustomAdapter);
        createShowList();
    }


    /**
     * Collapsed groups contribute one row each; expanded groups add a row per item and a row per
     * detail under it. For example, two groups, the first expanded with one item of three values,
     * give six rows: group 0, item (0,0), details (0,0,0), (0,0,1) and (0,0,2), then group 1.
     */
    public void createShowList(){
        ArrayList<HealthRecord_Show_Item> sl = new ArrayList<>();

        int groupIndex = 0;
        for (Lab_Group_Item item : Databall.Share().memberHelper.getLabs()){
            sl.add(new HealthRecord_Show_Item(0, groupIndex));

            if(item.isExtent()){
                int itemIndex = 0;
                for (Lab_Item_item itemItem : item.getItems()){
                    sl.add(new HealthRecord_Show_Item(1, groupIndex, itemIndex));
                    for (int i = 0; i < itemItem.getDetailList().size(); i++) {
                        sl.add(new HealthRecord_Show_Item(2, groupIndex, itemIndex, i));
                    }
                    itemIndex += 1;
                }
            }

            groupIndex += 1;
        }

        // The adapter keeps the list passed to its constructor, so its rows are refreshed through
        // clear and addAll rather than by this reassignment.
        this.showList = sl ;
        myCustomAdapter.clear();
        myCustomAdapter.addAll(this.showList);
        myCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores convertView and inflates a new row on every call, picking the layout by row type.
     * The resource passed to the constructor is not used for inflation.
     */
    public class MyCustomAdapter extends ArrayAdapter<HealthRecord_Show_Item> {

        public MyCustomAdapter(@NonNull Context context, int resource, ArrayList<HealthRecord_Show_Item> list) {
            super(context, resource, list);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row;


            HealthRecord_Show_Item showItem = showList.get(position);
            // The group is looked up for every row type because item and detail rows reach their
            // data through it.
            Lab_Group_Item labGroup = Databall.Share().memberHelper.getLabs().get(showItem.getGroupIndex());

            switch (showItem.getType()){
                case 0:
                    // Group
                    row = inflater.inflate(R.layout.labs_group_cell, parent, false);
                    TextView groupTextView = (TextView) row.findViewById(R.id.groupTextView);
                    groupTextView.setText(labGroup.getGroupName());

                    ImageView backgroundImageView = (ImageView)row.findViewById(R.id.backgroundImageView);
                    if(labGroup.isExtent()){
                        backgroundImageView.setImageResource(R.mipmap.inspection_02_02);
                    }
                    else{
                        backgroundImageView.setImageResource(R.mipmap.inspection_02_01);
                    }
                    break;
                case 1:
                    // Item
                    row = inflater.inflate(R.layout.labs_item_cell, parent, false);

                    // itemIndex counts items within this group only, restarting at 0 for each
                    // group in createShowList.
                    Lab_Item_item labItemItem = labGroup.getItems().get(showItem.getItemIndex());

                    TextView nameTextView = (TextView) row.findViewById(R.id.nameTextView);
                    nameTextView.setText(labItemItem.getItemName());

                    TextView referenceTextView = (TextView) row.findViewById(R.id.referenceTextView);
                    referenceTextView.setText(labItemItem.getReference());
                    break;
                default:
                    // Detail
                    row = inflater.inflate(R.layout.labs_detail_cell, parent, false);

                    Lab_Detail_item labDetailItem = labGroup.getItems().get(showItem.getItemIndex()).getDetailList().get(showItem.getDetailIndex());

                    TextView dateTextView = (TextView) row.findViewById(R.id.dateTextView);
                    dateTextView.setText(DateHelper.toShowString(labDetailItem.getSpecimenDate()));

                    TextView valueTextView = (TextView) row.findViewById(R.id.valueTextView);
                    valueTextView.setText(labDetailItem.getValue());

                    TextView answerTextView = (TextView) row.findViewById(R.id.answerTextview);
                    answerTextView.setText(labDetailItem.getAbnormal());
                    // Compared case-insensitively, so "n" or "N" gets the default color and any
                    // other code is shown in red.
                    if(labDetailItem.getAbnormalCode().toUpperCase(Locale.ROOT).equals("N")){
                        answerTextView.setTextColor(ContextCompat.getColor(context, R.color.defaultTextColor));
                    }
                    else {
                        answerTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
                    }

                    break;
            }

            return row;
        }
    }


}
