/*
 * Shows doctors from the team list held in Databall's shared memo item, and lets the user expand a
 * doctor's experience or speciality or go to booking. onCreate hands the department name from the
 * extras to that memo item, clears every item's open flags, and binds the list through
 * MyCustomAdapter. Each row toggles those flags and one shared memo text, and the flags let
 * getView rebuild an expanded row after it scrolls away. The booking button launches OnlineBooking
 * with the doctor's department and name.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.TeamItem;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBooking;
import com.squareup.picasso.Picasso;
import com.dradetor.mobile.register.libary.network.NetworkHelper;

import java.io.File;
import java.util.ArrayList;

public class Team extends FMActivate {


    public static final String SCHEDULE_DOC_Name = "Special Doctor Name";
    public static final String Team_Dept_Name = "Team Dept Name";

    private ListView base;

    private MyCustomAdapter myCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_base);

        setFunctionTheme();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String dept = extras.getString(Team_Dept_Name);
            // This runs before the list is read below, so the rows reflect whatever this call sets
            // on the memo item. Without extras the team list is used as it stands.
            Databall.Share().getMemoList.memoItem.setTeamList(dept);
        }

        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row taps only log the position; each row's buttons do the work.
                NSLog(String.valueOf(i));
            }
        });


        // Every item starts collapsed each time this screen is created, because the open flags
        // live on the shared items and would otherwise carry over from an earlier visit.
        for (TeamItem item:Databall.Share().getMemoList.memoItem.getTeamlist()) {
            item.setExperienceOpen(false);
            item.setSpecialityOpen(false);
        }

        myCustomAdapter = new MyCustomAdapter(this, R.layout.team_data_cell,Databall.Share().getMemoList.memoItem.getTeamlist());
        base.setAdapter(myCustomAdapter);

    }

    /**
     * Passes the doctor and department under this class's two key constants and starts
     * OnlineBooking through the inherited result launcher.
     */
    private void showSchedule(String deptName, String doctorName){


        Intent intent = new Intent();
        intent.setClass(this, OnlineBooking.class);
        Bundle bundle = new Bundle();
        bundle.putString(SCHEDULE_DOC_Name, doctorName);
        bundle.putString(Team_Dept_Name,deptName);
        intent.putExtras(bundle);
        startFMActivityForResult.launch(intent);

    }
    public class MyCustomAdapter extends ArrayAdapter<TeamItem> {

        public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<TeamItem> objects) {
            super(context,layoutResourceId,objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){

            LayoutInflater inflater=getLayoutInflater();
            // Items come from the shared team list by position, the same list given to the adapter
            // in onCreate. No convertView is reused, so every call inflates a new row and all
            // expanded state comes back from the item's flags.
            TeamItem item = Databall.Share().getMemoList.memoItem.getTeamlist().get(position);
            View row = inflater.inflate(R.layout.team_data_cell, parent,false);

            TextView deptTextView = (TextView)row.findViewById(R.id.deptTextView);
            deptTextView.setText(item.getDeptName());

            TextView titleTextView = (TextView)row.findViewById(R.id.titleTextView);
            titleTextView.setText(item.getTitle());

            TextView nameTextView = (TextView)row.findViewById(R.id.nameTextView);
            nameTextView.setText(item.getName());
            ImageView imageView = (ImageView) row.findViewById(R.id.picture);

            // use the locally cached picture when present, otherwise load it remotely
            String path = context.getFilesDir()+"/doctorv2/" + item.getPictureID() + ".jpg";
            // For a picture ID such as A12, the local file is doctorv2/A12.jpg under the app's
            // files directory. If that file is absent, the same name is fetched from the team
            // doctor URL, routed through NetworkHelper and loaded by Picasso.
            File file = new File(path);
            if(!file.exists()){
                String loadPath = "https://files.clinic.example/team/doctor/"+item.getPictureID()+".jpg";
                Picasso.get().load(NetworkHelper.route(loadPath)).into(imageView);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                imageView.setImageBitmap(bitmap);
            }

            TextView memoTextView = (TextView)row.findViewById(R.id.memoTextView);

            ImageButton expImageButton = (ImageButton)row.findViewById(R.id.expImageButton);
            // The tag is set, but the click handler uses the captured position.
            expImageButton.setTag(position);
            expImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons share one memo text, so opening experience first clears the
                    // speciality flag. For example, with speciality open a tap here sets
                    // experience open and replaces the text, and a second tap closes it and hides
                    // the memo.
                    item.setSpecialityOpen(false);
                    TeamItem recheckItem = Databall.Share().getMemoList.memoItem.getTeamlist().get(position);
                    if(recheckItem.isExperienceOpen()){
                        recheckItem.setExperienceOpen(false);
                        memoTextView.setVisibility(View.GONE);
                    } else {
                        recheckItem.setExperienceOpen(true);
                        memoTextView.setText(recheckItem.getExperience());
                        memoTextView.setVisibility(View.VISIBLE);
                        //and scroll to position
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // setSelection scrolls the list so the expanded row sits at the
                                // top.
                                base.setSelection(position);
                            }
                        });

                    }
                }
            });

            ImageButton specImageButton = (ImageButton)row.findViewById(R.id.specImageButton);
            specImageButton.setTag(position);
            specImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This mirrors the experience button: it clears the experience flag, then
                    // toggles speciality and the memo text.
                    item.setExperienceOpen(false);
                    TeamItem recheckItem = Databall.Share().getMemoList.memoItem.getTeamlist().get(position);
                    if(recheckItem.isSpecialityOpen()){
                        recheckItem.setSpecialityOpen(false);
                        memoTextView.setVisibility(View.GONE);
                    } else {
                        recheckItem.setSpecialityOpen(true);
                        memoTextView.setText(recheckItem.getSpeciality());
                        memoTextView.setVisibility(View.VISIBLE);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                base.setSelection(position);
                            }
                        });

                    }
                }
            });


            // Restores an expanded memo when the row is rebuilt; if both flags were set,
            // speciality is checked last and its text wins.
            if (item.isExperienceOpen()){
                memoTextView.setText(item.getExperience());
                memoTextView.setVisibility(View.VISIBLE);
            }
            if (item.isSpecialityOpen()){
                memoTextView.setText(item.getSpeciality());
                memoTextView.setVisibility(View.VISIBLE);
            }


            ImageButton scheduleImageButton = (ImageButton)row.findViewById(R.id.bookingImageButton);
            scheduleImageButton.setTag(position);
            scheduleImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Department and name come from the item at this row's position at the time of
                    // the tap.
                    TeamItem recheckItem = Databall.Share().getMemoList.memoItem.getTeamlist().get(position);
                    showSchedule(recheckItem.getDeptName(),recheckItem.getName());
                }
            });
            return row;
        }
    }
}
