/*
 * Shows an online clinic timetable for one department, picked from a horizontal strip of 18 image
 * buttons. onCreate asks the service for clinic hour data and shows a cancellable progress dialog.
 * callBackFunction later receives the list and calls showTimeTalbeList. That method filters the
 * list to the current department and collects the sorted distinct room numbers. It then rebuilds
 * the grid through showView and writes doctor names into cells found by computed view ids.
 * deptIndex, timeTableList and roomIdList are shared between the click handler, orientation
 * changes and the data callback, and every redraw reads them.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;
import java.util.Collections;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {

    /**
     * Makes sure the rotate hint is considered only on the first redraw that has data; after that
     * it stays true.
     */
    private boolean isShowToast = false;

    /**
     * Zero-based position of the selected department, used both for the strip button tag (10000 +
     * deptIndex) and as the row in CommandPool.ShutienDeptList.
     */
    int deptIndex = 0;
    int width;
    private LinearLayout base;
    private LinearLayout functionBase;
    private ApplicationShare share;
    private Context context;
    private CommonFunction cf;
    private ProgressDialog statusShower;
    private ScrollView scrollMain;
    private ADView adview;
    private boolean isPortrait;

    /**
     * Holds the ad banner in portrait only; onConfigurationChanged adds or empties it.
     */
    private FrameLayout layout;
    /**
     * Null until callBackFunction runs, which is what makes showTimeTalbeList return early before
     * data arrives.
     */
    private ArrayList<ClinichHourList> timeTableList;
    /**
     * Distinct room numbers of the current department in ascending order; showView builds one grid
     * row per entry and uses them in cell ids.
     */
    private ArrayList<Integer> roomIdList;

    private View.OnClickListener showDeptClinicList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click is ignored while the department strip's container is hidden.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.deptLayout);
            if (rl.getVisibility() == View.GONE) {
                return;
            }

            cf.nslog("Get tag " + v.getTag());
            // Tags were set in initDeptList as 10000 + position, so e.g. the fourth button carries
            // 10003.
            int index = Integer.parseInt(v.getTag().toString());

            // Clicking the already selected department skips the swap and only hides the strip.
            if (index != deptIndex + 10000) {
                ImageView oldDept = (ImageView) functionBase
                        .findViewWithTag(deptIndex + 10000);
                // Icon names follow submenuNN00 for normal and submenuNN02 for selected, NN being
                // the one-based position; tag 10003 turns on "submenu0402".
                String oldName = String.format("submenu%02d00", deptIndex + 1);

                int imgId = getResources().getIdentifier(oldName, "drawable",
                        getPackageName());
                oldDept.setImageDrawable(getResources().getDrawable(imgId));
                ImageView newDept = (ImageView) v;

                String newName = String.format("submenu%02d02", index
                        - 10000 + 1);
                int newImgId = getResources().getIdentifier(newName,
                        "drawable", getPackageName());
                newDept.setImageDrawable(getResources().getDrawable(newImgId));

                // Must be updated before showTimeTalbeList, which reads deptIndex to pick the
                // department row.
                deptIndex = index - 10000;

                showTimeTalbeList();

            }
            cf.nslog("Touch it");
            // The strip is set GONE and then faded from opaque to transparent; setFillAfter keeps
            // the final alpha of 0.
            rl.setVisibility(View.GONE);
            AnimationSet set = new AnimationSet(true);
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(500);
            set.addAnimation(alphaAnim);
            set.setFillBefore(false);
            set.setFillAfter(true);
            rl.startAnimation(set);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cf.nslog("********this is a portrait");
            // Only adds when empty, because the ad view may already be attached and a view can
            // have just one parent.
            if (layout.getChildCount() == 0) {
                layout.addView(adview);
            }
            isPortrait = true;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cf.nslog("this is a landscape *************");
            layout.removeAllViews();
            isPortrait = false;
        }

        // Rebuilds the grid with the portrait or landscape images; before data has arrived it
        // returns at once.
        showTimeTalbeList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cf is created first because every later step logs or talks to the service through it.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false,
                CommandPool.HospitalRegisterBookingClinicHourListActivityID, CommandPool.shutienHospitalID);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonviewwithad);
        context = this;
        share = (ApplicationShare) getApplication();
        scrollMain = (ScrollView) findViewById(R.id.scrollMain);
        base = (LinearLayout) findViewById(R.id.Layoutmain);
        // Decides which image set showView uses and whether the ad is attached.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        adview = new ADView(this);

        layout = (FrameLayout) findViewById(R.id.adlayout);
        if (isPortrait) {
            layout.addView(adview);
        }

        roomIdList = new ArrayList<Integer>();
        // Requests the timetable; the reply arrives through callBackFunction, which fills
        // timeTableList.
        cf.sendMessageToService(CommandPool.getClinicHourListData);

        // The caller must pass an int extra "type"; it becomes the preselected department
        // position.
        deptIndex = getIntent().getExtras().getInt("type");
        statusShower = ProgressDialog.show(this, "更新門診資訊",
                "等待最新門診資訊", true, true, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog dismisses it and leaves for MainMenu through
                        // cancel.
                        OnLineClinicHourList.this.cancel(true);
                    }

                });

        Button ret = (Button) findViewById(R.id.ret);

        ret.setOnClickListener(returnToLastPage);

        cf.startLog(CommandList.FlurryID);
        cf.checkService();

        // Built after deptIndex is read so the preselected button gets its highlighted icon.
        initDeptList();

    }

    private View.OnClickListener returnToLastPage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OnLineClinicHourList.this.returnSelectPage();

        }
    };

    private void initDeptList() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        functionBase = ((LinearLayout) findViewById(R.id.deptMain));
        width = 0;
        // One button per department, with positions 0 to 17.
        for (int i = 0; i < 18; i++) {
            ImageView btn = new ImageView(this);
            String imgName = String.format("submenu%02d00", i + 1);
            cf.nslog(imgName);
            if (deptIndex == i) {
                imgName = String.format("submenu%02d02", i + 1);
            }
            cf.nslog(imgName);
            int imgId = getResources().getIdentifier(imgName, "drawable",
                    getPackageName());
            // Some icons are found as drawables, and if that lookup yields 0 the same name is
            // tried in mipmap.
            if (imgId == 0) {
                imgId = getResources().getIdentifier(imgName, "mipmap",
                        getPackageName());
            }
            btn.setImageDrawable(getResources().getDrawable(imgId));
            btn.setLayoutParams(params);
            btn.setPadding(1, 0, 1, 0);

            if (i == 0) {
                // The intrinsic width of the first icon is stored in the width field.
                width = btn.getDrawable().getIntrinsicWidth();
            }

            btn.setOnClickListener(showDeptClinicList);
            btn.setTag(10000 + i);
            functionBase.addView(btn);

        }

    }

    /**
     * The argument is not read; it only closes the dialog and goes back.
     */
    protected void cancel(boolean arg0) {
        statusShower.dismiss();
        returnSelectPage();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        if (adview != null) {
            if (adview.isStop()) {
                adview.restartAD();
            }
        }
        super.onResume();
    }

    private void returnSelectPage() {
        // Marking the page change lets onStop skip its stopService message.
        if (cf != null) cf.setGoToNextPage(true); // null while cf is being made
        Intent intent = new Intent();
        intent.setClass(OnLineClinicHourList.this, MainMenu.class);
        // MainMenu is opened with type 1 while this activity finishes.
        intent.putExtra("type", 1);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        // onPause always stops the service and the ad timer; onResume restarts both through
        // checkService and restartAD.
        cf.sendMessageToService(CommandPool.stopService);
        adview.stopTimer();
        super.onPause();

    }

    @Override
    protected void onStop() {
        // The service is stopped here only when the activity is not leaving for another page.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                // Back and Home both lead to MainMenu; the code is swapped for KEYCODE_0 so the
                // superclass does not also apply its own Back handling.
                keyCode = KeyEvent.KEYCODE_0;
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showTimeTalbeList() {
        if (timeTableList== null ){
            return; 
        }
        
        // The hint to turn the phone sideways is shown only in portrait, but the flag is set
        // either way. So a first redraw in landscape means it never appears.
        if (isShowToast == false) {
            if (isPortrait)
                Toast.makeText(OnLineClinicHourList.this, "手機橫向，螢幕變大", Toast.LENGTH_LONG).show();

            isShowToast = true;
        }

        // Each department entry is a comma-separated string whose first field is the numeric
        // department number compared against getDeptNo.
        String[] item = CommandPool.ShutienDeptList(context)[deptIndex]
                .split(",");
        int curDeptNo = Integer.parseInt(item[0]);

        ArrayList<ClinichHourList> showList = new ArrayList<ClinichHourList>();
        roomIdList.clear();
        for (int i = 0; i < timeTableList.size(); i++) {
            if (timeTableList.get(i).getDeptNo() == curDeptNo) {
                showList.add(timeTableList.get(i));
            }

            // Rooms are collected with a linear duplicate check, so a room with several slots
            // appears once; e.g. rooms 12, 5, 12 give [12, 5], then [5, 12] after sorting.
            if (timeTableList.get(i).getDeptNo() == curDeptNo) {
                boolean isNew = true;
                for (int j = 0; j < roomIdList.size(); j++) {
                    if (roomIdList.get(j) == timeTableList.get(i).getRoomNO()) {
                        isNew = false;
                    }
                }
                if (isNew) {
                    roomIdList.add(timeTableList.get(i).getRoomNO());
                }
            }
        }

        Collections.sort(roomIdList);

        for (int i = 0; i < roomIdList.size(); i++) {
            cf.nslog(String.valueOf(roomIdList.get(i)));
        }

        // The grid must be rebuilt before the loop below, because the loop looks up the text views
        // showView creates.
        showView();

        for (int i = 0; i < showList.size(); i++) {
            ClinichHourList cList = showList.get(i);

            // The id matches the one showView gives a slot cell: weekday 2, room 15, slot 3 gives
            // 20000 + 150 + 3 = 20153. Only weekdays 1 to 6 and slots 1 to 3 have cells.
            int textID = (cList.getWeekDay() * 10000 + cList.getRoomNO() * 10 + cList
                    .getDayTime());
            cf.nslog(cList.toString() + "," + cList.getRoomNO() + "," + textID);

            TextView tv = (TextView) findViewById(textID);
            tv.setText(cList.getDocName());

        }

        // Posted so the scroll runs after the new views are laid out, leaving the list at its top.
        scrollMain.post(new Runnable() {

            @Override
            public void run() {
                cf.nslog("Move to");
                scrollMain.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        //it is called when it get timetable.
        if (statusShower.isShowing())
            statusShower.dismiss();
    }

    /**
     * Clears the main layout and builds six day sections. Each section has a header image and a
     * row of column heading images, then one row per entry in roomIdList.
     */
    public void showView() {

        int[] timetable_sec0 = new int[]{R.mipmap.timetable0201land,
                R.mipmap.timetable0202land, R.mipmap.timetable0203land,
                R.mipmap.timetable0204land, R.mipmap.timetable0205land,
                R.mipmap.timetable0206land, R.mipmap.timetable0207land};
        int[] timetable_sec1 = new int[]{
                R.mipmap.timetable0300land, R.mipmap.timetable0401land,
                R.mipmap.timetable0402land, R.mipmap.timetable0403land};
        // Right padding after each column heading and cell, in pixels: 4 in landscape, 2 in
        // portrait, and none after the last column.
        int[] timetable_sec1_column = new int[]{4, 4, 4, 0};

        if (isPortrait) {
            timetable_sec0 = new int[]{R.mipmap.timetable0201,
                    R.mipmap.timetable0202, R.mipmap.timetable0203,
                    R.mipmap.timetable0204, R.mipmap.timetable0205,
                    R.mipmap.timetable0206, R.mipmap.timetable0207};
            timetable_sec1 = new int[]{
                    R.mipmap.timetable0300, R.mipmap.timetable0401,
                    R.mipmap.timetable0402, R.mipmap.timetable0403};
            timetable_sec1_column = new int[]{2, 2, 2, 0};

        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        base.removeAllViews();

        // Only the first six day header images are shown; i + 1 is the weekday part of the cell
        // ids.
        for (int i = 0; i < 6; i++) {
            ImageView headerImage = new ImageView(this);
            headerImage.setImageResource(timetable_sec0[i]);
            headerImage.setLayoutParams(params);
            headerImage.setPadding(0, 5, 0, 2);
            base.addView(headerImage);

            LinearLayout section = new LinearLayout(this);
            section.setOrientation(LinearLayout.HORIZONTAL);
            section.setLayoutParams(params);
            base.addView(section);
            for (int j = 0; j < timetable_sec1.length; j++) {
                ImageView tmpSeq = new ImageView(this);
                tmpSeq.setImageResource(timetable_sec1[j]);
                tmpSeq.setLayoutParams(params);
                tmpSeq.setPadding(0, 0, timetable_sec1_column[j], 2);
                section.addView(tmpSeq);
            }

            for (int j = 0; j < roomIdList.size(); j++) {
                LinearLayout room = new LinearLayout(this);
                room.setOrientation(LinearLayout.HORIZONTAL);
                room.setLayoutParams(params);
                base.addView(room);
                FrameLayout ft0 = new FrameLayout(this);
                ft0.setLayoutParams(params);
                // The first cell of a room row is its label: a background image with the room
                // number written over it.
                ft0.setPadding(0, 0, timetable_sec1_column[0], 2);
                room.addView(ft0);

                ImageView roomView = new ImageView(this);
                if (isPortrait) {
                    roomView.setImageResource(R.mipmap.timetable0301);
                } else {
                    roomView.setImageResource(R.mipmap.timetable0301land);
                }
                roomView.setLayoutParams(params);
                roomView.setPadding(0, 0, timetable_sec1_column[0], 2);
                ft0.addView(roomView);

                TextView tv = new TextView(this);
                // Sizing the text view to the image's intrinsic size lets the centred white text
                // sit over the image inside the FrameLayout.
                tv.setLayoutParams(new LinearLayout.LayoutParams(roomView.getDrawable()
                        .getIntrinsicWidth(), roomView.getDrawable()
                        .getIntrinsicHeight()));
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.WHITE);
                tv.setText(String.format("%d診", roomIdList.get(j)));
                if (isPortrait)
                    tv.setTextSize(12);
                else
                    tv.setTextSize(20);
                ft0.addView(tv);

                // k runs from 1 to 3, skipping the label column, and becomes the time-slot digit
                // of the cell id.
                for (int k = 1; k < timetable_sec1.length; k++) {
                    FrameLayout ft = new FrameLayout(this);
                    ft.setLayoutParams(params);
                    ft.setPadding(0, 0, timetable_sec1_column[k], 2);
                    room.addView(ft);

                    ImageView sys1 = new ImageView(this);
                    if (isPortrait) {
                        sys1.setImageResource(R.mipmap.timetable0500);
                    } else {
                        sys1.setImageResource(R.mipmap.timetable0500land);
                    }
                    sys1.setLayoutParams(params);

                    ft.addView(sys1);

                    TextView tv2 = new TextView(this);
                    tv2.setLayoutParams(new LinearLayout.LayoutParams(sys1.getDrawable()
                            .getIntrinsicWidth(), sys1.getDrawable()
                            .getIntrinsicHeight()));
                    // For day section i = 1, room 7 and slot k = 2 this gives 20000 + 70 + 2 =
                    // 20072, the same formula showTimeTalbeList uses to find the cell.
                    tv2.setId((i + 1) * 10000 + roomIdList.get(j) * 10
                            + k);
                    cf.nslog(String.valueOf(tv2.getId()));
                    tv2.setGravity(Gravity.CENTER);
                    tv2.setTextColor(Color.WHITE);
                    if (isPortrait)
                        tv2.setTextSize(14);
                    else
                        tv2.setTextSize(24);
                    ft.addView(tv2);
                }

            }
        }

    }

    @Override
    public void callBackFunction(ArrayList<ClinichHourList> currentValue) {
        super.callBackFunction(currentValue);
        // The whole received list is kept, and each later redraw for a different department or
        // orientation filters it again.
        timeTableList = currentValue;
        showTimeTalbeList();
        share.showPopupMessage(this, 0);

    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        // When the base class reports a restart, the page goes back to MainMenu.
        returnSelectPage();
    }

}
