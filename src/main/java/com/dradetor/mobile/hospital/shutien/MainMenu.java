/*
 * Runs the app's home screen. initAllItme builds twelve tiles, and a tap on one either opens a
 * page, asks the background service for register data, or fills relativeSubFunctionView with a
 * second-level list through initSubItemType1, initSubItemType2 or initSubItemTeam. A tap in that
 * list goes to goToSubFunction, which picks the target page from lastFocusID and passes the button
 * tag minus 10000 as the "type" extra. The service answers through the two callBackFunction
 * overloads, which finish the register flow started by tile 1000. Each page switch sets cf's
 * go-to-next-page flag before this activity stops, so onStop skips its stop message.
 */
package com.dradetor.mobile.hospital.shutien;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dradetor.mobile.hospital.shutien.Register.DepartmentRegisterReader;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingDoctorRest;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingSetupV2;
import com.dradetor.mobile.hospital.shutien.booking.OnLineClinicHourListV2;
import com.dradetor.mobile.hospital.shutien.data.DoctorList;
import com.dradetor.mobile.hospital.shutien.other.About;
import com.dradetor.mobile.hospital.shutien.other.Classroom;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.Info;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.Map;
import com.dradetor.mobile.hospital.shutien.other.News;
import com.dradetor.mobile.hospital.shutien.other.TeamMember;
import com.dradetor.mobile.hospital.shutien.other.WebViewer;
import com.dradetor.mobile.hospital.shutien.remind.RemindDataList;
import com.dradetor.mobile.hospital.shutien.remind.RemindHelper;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.data.DeptItem;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;
import java.util.Set;

/**
 * Main menu with twelve image tiles (tags 1000–1011), a sub panel filled per tile, and dial, info
 * and map buttons at the bottom. lastFocusID holds the selected tile tag, or −1 for none.
 */
public class MainMenu extends CommonFunctionCallBackActivity {

    /**
     * Helper for logging, service messages, network checks and the go-to-next-page flag. It is
     * created in onCreate, and the listeners and lifecycle methods below all use it.
     */
    private CommonFunction cf;
    /**
     * Vertical strip that holds the tiles. goToNextFunction looks up the previously selected tile
     * in it by tag.
     */
    private LinearLayout mainFunctionBase;
    /**
     * Decides the target page in goToSubFunction, and whether a late register data reply still
     * opens the register page.
     */
    private int lastFocusID;
    /**
     * Emptied and refilled on each list tile tap. The header always gets id 1999, and the
     * RelativeLayout rules below position other views against that id.
     */
    private RelativeLayout relativeSubFunctionView;
    /**
     * Created only by the isGetRegisterListData_No callback. cancel() is reached only from this
     * dialog's own cancel listener, so the dialog exists whenever cancel() runs.
     */
    public ProgressDialog statusShower = null;
    /**
     * Department names from the last register data bundle.
     */
    private ArrayList<String> deptList;
    /**
     * Team departments sorted by ID. They are loaded from the raw teamlist resource on the first
     * team tile tap, then kept for later panels and for name lookups in goToSubFunction.
     */
    private ArrayList<DeptItem> teamDeptList;
    private RemindHelper remindHelper;
    /**
     * Application object shared across pages; it holds the start-up and booking flags and the
     * popup messages.
     */
    private ApplicationShare share;
    private Context context;

    /**
     * Only logs each broadcast it gets.
     */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cf.nslog("mHandleMessageReceiver");
        }
    };
    
    @Override
    protected void onResume() {
        // Checks the service each time the page returns to the foreground; this pairs with the
        // stop message sent in onPause.
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Sent on every pause, even when moving to another page; Info checks the service again in
        // its own onResume.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Handlers set this flag before switching pages, so a stop caused by navigation sends no
        // second stop message.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        // Cancels the background task only if one was assigned.
        if (mRegisterTask != null) {
            mRegisterTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK or HOME sets both share flags to true, stops the service and finishes this page.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            share.setShowStartUP(true);
            share.setShowBooking(true);
            cf.sendMessageToService(CommandPool.stopService);
            // Swapping the code makes super.onKeyDown see an ordinary 0 key instead of BACK or
            // HOME.
            keyCode = KeyEvent.KEYCODE_0;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bottom buttons are told apart by parsing their tag as an integer, so each one needs a
     * numeric tag: 101 dials, 102 opens Info, 103 opens Map.
     */
    private View.OnClickListener btmFunction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cf.checkService();
            Intent intent = new Intent();
            switch (Integer.parseInt(v.getTag().toString())) {
                case 101://click to dial
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MainMenu.this);
                    dialog.setMessage("是否要撥打電話到範例醫院？");
                    // BACK and outside taps are ignored, so only Yes or Cancel closes the dialog.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("是的", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            // ACTION_CALL places the call directly, without the dialer screen;
                            // this needs the CALL_PHONE permission.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:0200000000"));
                            startActivity(callIntent);
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        // Cancel only closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();

                    break;
                case 102://click to info
                    cf.nslog("Now click is info");
                    intent.setClass(MainMenu.this, Info.class);
                    // finish() runs before the flag is set, but onStop reads the flag only after
                    // this handler returns, so the flag still applies.
                    MainMenu.this.finish();
                    cf.setGoToNextPage(true);
                    startActivity(intent);
                    break;
                case 103://click to map
                    intent.setClass(MainMenu.this, Map.class);
                    MainMenu.this.finish();
                    cf.setGoToNextPage(true);
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Handles taps in the sub panel. A tag is 10000 plus a list index, or 10000 plus a department
     * ID for team lists.
     */
    private View.OnClickListener goToSubFunction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            cf.nslog("Get tag " + v.getTag());
            boolean isOK = true;
            Intent intent = new Intent();
            switch (lastFocusID) {
                case 1000:
                    intent.setClass(MainMenu.this, OnLineBookingSetupV2.class);
                    break;
                case 1002:
                    intent.setClass(MainMenu.this, OnLineBookingSetupV2.class);
                    break;
                case 1005:
                    intent.setClass(MainMenu.this, OnLineBookingDoctorRest.class);
                    // Team buttons carry deptID + 10000, so this recovers the ID. For example, tag
                    // 10003 gives ID 3, and that department's name goes in "name". If no item
                    // matches, no name extra is added.
                    int tempID = Integer.parseInt(v.getTag().toString()) - 10000;
                    for (DeptItem teamDeptItem : teamDeptList) {
                        if (teamDeptItem.getDeptID() == tempID) {
                            intent.putExtra("name", teamDeptItem.getDeptName());
                        }
                    }
                    break;
                case 1006:
                    intent.setClass(MainMenu.this, OnLineClinicHourListV2.class);
                    break;
                case 1008:
                    intent.setClass(MainMenu.this, TeamMember.class);
                    break;
                case 1009://classroom
                    intent.setClass(MainMenu.this, Classroom.class);
                    // Classroom and news images are tagged by position, so an index from 0 to 3
                    // becomes the newsType extra.
                    intent.putExtra(CommandPool.newsType, Integer.parseInt(v.getTag().toString()) - 10000);
                    break;
                case 1010://news
                    intent.setClass(MainMenu.this, News.class);
                    intent.putExtra(CommandPool.newsType, Integer.parseInt(v.getTag().toString()) - 10000);
                    break;
                default:
                    isOK = false;
            }
            if (isOK) {
                // Every target also gets "type". It is a list index for booking, clinic hours,
                // classroom and news, and a department ID for team lists.
                intent.putExtra("type", Integer.parseInt(v.getTag().toString()) - 10000);
                cf.setGoToNextPage(true);
                startActivity(intent);
                MainMenu.this.finish();
            }

        }
    };
    private View.OnClickListener goToNextFunction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no network only an alert shows, and the selected tile stays the same.
            if (!cf.isNetworkON()) {
                cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
            } else {
                // Normal tile images, indexed by tag − 1000 in the same order as initAllItme.
                // imageOnName holds the highlighted images in that order.
                int imageName[] = {
                    R.drawable.home0100,
                    R.drawable.home0200,
                    R.drawable.home0300,
                    R.drawable.home0400,
                    R.drawable.home0500,
                    R.drawable.home0600,
                    R.drawable.home0700,
                    R.drawable.home0800,
                    R.drawable.home0900,
                    R.drawable.home1000,
                    R.drawable.home1100,
                    R.drawable.home1200
                };
                int imageOnName[] = {
                    R.mipmap.home0102,
                    R.mipmap.home0202,
                    R.mipmap.home0302,
                    R.mipmap.home0402,
                    R.mipmap.home0502,
                    R.mipmap.home0602,
                    R.mipmap.home0702,
                    R.mipmap.home0802,
                    R.mipmap.home0902,
                    R.mipmap.home1002,
                    R.mipmap.home1102,
                    R.mipmap.home1202
                };
                // A second tap on the selected tile does nothing, so its panel is not rebuilt and
                // its page is not reopened.
                if (lastFocusID == Integer.parseInt(v.getTag().toString())) {
                    return;
                }
                // Restores the previous tile's normal image. For example, moving from 1003 to 1005
                // gives tile 1003 home0400 again and tile 1005 home0602.
                if (lastFocusID > -1) {
                    ((ImageView) mainFunctionBase.findViewWithTag(lastFocusID)).setBackgroundResource(imageName[lastFocusID - 1000]);
                }
                lastFocusID = Integer.parseInt(v.getTag().toString());
                ((ImageView) v).setBackgroundResource(imageOnName[lastFocusID - 1000]);
                // When isOK stays true the intent is launched below. The cases that fill the panel
                // or wait on the service clear it.
                boolean isOK = true;
                Intent intent = new Intent();
                switch (lastFocusID) {
                    case 1000://click to register; the service answers with the register data
                        cf.nslog("1000");
                        isOK = false;
                        // Nothing opens yet. callBackFunction(Bundle) switches pages once the
                        // register data arrives, but only if this tile is still selected.
                        cf.sendMessageToService(CommandPool.isGetRegisterListData);
                        break;
                    case 1001://click to remind
                        intent.setClass(MainMenu.this, RemindDataList.class);
                        break;
                    case 1002://click to booking
                        initSubItemType1(lastFocusID);
                        isOK = false;
                        break;
                    case 1003:
                        intent.setClass(MainMenu.this, OnLineBookingReaderDataInput.class);
                        break;
                    case 1004:
                    case 1011:
                        intent.setClass(MainMenu.this, WebViewer.class);
                        // 1004 and 1011 share WebViewer, and the tile tag itself, not an index, is
                        // the "type" extra.
                        intent.putExtra("type", lastFocusID);
                        break;
                    case 1005://click to doctor rest
                    case 1008://click to team member
                        // 1005 and 1008 build the same department list; goToSubFunction tells them
                        // apart by lastFocusID.
                        initSubItemTeam(lastFocusID);
                        isOK = false;
                        break;
                    case 1006://click to clinic time
                        initSubItemType1(lastFocusID);
                        isOK = false;
                        break;
                    case 1007://click to about
                        intent.setClass(MainMenu.this, About.class);
                        break;
                    case 1009://classroom
                    case 1010://news
                        initSubItemType2(lastFocusID);
                        isOK = false;
                        break;
                    default:
                        // Any other tag only clears the panel.
                        MainMenu.this.relativeSubFunctionView.removeAllViews();
                        isOK = false;
                }
                if (isOK) {
                    // The flag is set after finish(), but still before onStop runs.
                    MainMenu.this.startActivity(intent);
                    MainMenu.this.finish();
                    cf.setGoToNextPage(true);
                }
            }

        }
    };

    /**
     * Adds the tiles in array order and tags each one 1000 + index, so tag − 1000 indexes the
     * image arrays in goToNextFunction.
     */
    private void initAllItme() {
        int imageName[] = {
            R.drawable.home0100,
            R.drawable.home0200,
            R.drawable.home0300,
            R.drawable.home0400,
            R.drawable.home0500,
            R.drawable.home0600,
            R.drawable.home0700,
            R.drawable.home0800,
            R.drawable.home0900,
            R.drawable.home1000,
            R.drawable.home1100,
            R.drawable.home1200
        };
        mainFunctionBase = (LinearLayout) findViewById(R.id.mainFunction);
        LinearLayout.LayoutParams lParamsImage = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsImage.gravity = Gravity.CENTER;
        // Margins are in pixels, not dp.
        lParamsImage.setMargins(10, 5, 10, 5);
        for (int i = 0; i < imageName.length; i++) {
            ImageView imageViewRegister = new ImageView(this);
            imageViewRegister.setBackgroundResource(imageName[i]);
            imageViewRegister.setLayoutParams(lParamsImage);
            imageViewRegister.setOnClickListener(goToNextFunction);
            imageViewRegister.setTag(1000 + i);
            mainFunctionBase.addView(imageViewRegister);
        }
    }

    /**
     * Builds the classroom (1009) and news (1010) panels: a header, a non-scrolling image list and
     * a footer placed directly below that list.
     */
    private void initSubItemType2(int lastFocus) {
        relativeSubFunctionView.removeAllViews();
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        RelativeLayout.LayoutParams rlParamsHeader = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        //header
        ImageView headerImageView = new ImageView(this);
        headerImageView.setLayoutParams(lParam);
        headerImageView.setBackgroundResource(R.mipmap.menu010001);
        headerImageView.setId(1999);
        relativeSubFunctionView.addView(headerImageView, rlParamsHeader);
        //item

        LinearLayout.LayoutParams lParamsImage1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lParamsImage1.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.BELOW, headerImageView.getId());
        LinearLayout linearLayout = new LinearLayout(MainMenu.this);
        linearLayout.setLayoutParams(lParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setId(1998);
        relativeSubFunctionView.addView(linearLayout, rlParams);

        //footer
        RelativeLayout.LayoutParams rlParamsEndBar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsEndBar.addRule(RelativeLayout.BELOW, linearLayout.getId());

        ImageView footerImageView = new ImageView(this);
        footerImageView.setLayoutParams(lParam);
        footerImageView.setBackgroundResource(R.mipmap.menu010002);
        relativeSubFunctionView.addView(footerImageView, rlParamsEndBar);
        // Item count and image group both come from the tag: 1009 gives 4 images in group 02, and
        // 1010 gives 3 images in group 03.
        int deptListLength = 1013 - lastFocus;
        lastFocus -= 1007;
        for (int i = 0; i < deptListLength; i++) {
            ImageView imageViewRegister = new ImageView(this);
            // For example, tag 1009 with i = 0 gives "menu020100". A drawable must exist under
            // each generated name, because getIdentifier returns 0 for an unknown name.
            String name = String.format("menu%02d%02d00", lastFocus, i + 1);
            int id = getResources().getIdentifier(name, "drawable", getPackageName());
            imageViewRegister.setImageDrawable(this.getResources().getDrawable(id));
            imageViewRegister.setLayoutParams(lParam);
            imageViewRegister.setOnClickListener(goToSubFunction);
            // Tagged by position, so goToSubFunction gets back the index 0, 1, 2 and so on.
            imageViewRegister.setTag(10000 + i);
            linearLayout.addView(imageViewRegister);

        }
    }

    /**
     * Builds the scrolling department list for booking (1002) and clinic hours (1006). lastFocus is
     * not read, so both tiles get the same buttons, tagged 10000 + list index.
     */
    private void initSubItemType1(int lastFocus) {
        // Clearing first keeps id 1999 unique in the container and stops panels from stacking up.
        relativeSubFunctionView.removeAllViews();
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        RelativeLayout.LayoutParams rlParamsHeader = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        //header
        ImageView headerImageView = new ImageView(this);
        headerImageView.setLayoutParams(lParam);
        headerImageView.setBackgroundResource(R.mipmap.menu010001);
        headerImageView.setId(1999);
        relativeSubFunctionView.addView(headerImageView, rlParamsHeader);
        //item
        LinearLayout.LayoutParams lParamsImage1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lParamsImage1.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.BELOW, headerImageView.getId());
        // Holds the button list so a long list can scroll. The scroll bars are hidden, and
        // fillViewport stretches short content to the view's height.
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(lParamsImage1);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        relativeSubFunctionView.addView(scrollView, rlParams);

        LinearLayout linearLayout = new LinearLayout(MainMenu.this);
        linearLayout.setLayoutParams(lParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        //footer
        RelativeLayout.LayoutParams rlParamsEndBar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The footer is pinned to the container's bottom, not placed below the list.
        rlParamsEndBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ImageView footerImageView = new ImageView(this);
        footerImageView.setLayoutParams(lParam);
        footerImageView.setBackgroundResource(R.mipmap.menu010002);
        relativeSubFunctionView.addView(footerImageView, rlParamsEndBar);
        // Each entry is split on commas and its second field becomes the label, so every entry
        // needs at least one comma. The list is fetched again on each pass.
        for (int i = 0; i < CommandPool.ShutienDeptList(context).length; i++) {
            Button buttonTemp = new Button(this);
            buttonTemp.setBackgroundResource(R.drawable.menu000000);
            buttonTemp.setLayoutParams(lParam);
            buttonTemp.setOnClickListener(goToSubFunction);
            // The tag is the list index, which goToSubFunction passes on to the booking or
            // clinic-hours page.
            buttonTemp.setTag(10000 + i);
            buttonTemp.setText(CommandPool.ShutienDeptList(context)[i].split(",")[1]);
            buttonTemp.setTextColor(Color.WHITE);
            buttonTemp.setTextSize(20f);
            linearLayout.addView(buttonTemp);

        }
    }

    /**
     * Same layout as initSubItemType1, but the buttons come from teamDeptList, in ascending
     * department ID order.
     */
    private void initSubItemTeam(int lastFocus) {
        relativeSubFunctionView.removeAllViews();
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParam.gravity = Gravity.CENTER;
        RelativeLayout.LayoutParams rlParamsHeader = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        //header
        ImageView headerImageView = new ImageView(this);
        headerImageView.setLayoutParams(lParam);
        headerImageView.setBackgroundResource(R.mipmap.menu010001);
        headerImageView.setId(1999);
        relativeSubFunctionView.addView(headerImageView, rlParamsHeader);
        //item
        LinearLayout.LayoutParams lParamsImage1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lParamsImage1.gravity = Gravity.CENTER;

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.BELOW, headerImageView.getId());
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(lParamsImage1);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        relativeSubFunctionView.addView(scrollView, rlParams);

        LinearLayout linearLayout = new LinearLayout(MainMenu.this);
        linearLayout.setLayoutParams(lParam);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);
        //footer
        RelativeLayout.LayoutParams rlParamsEndBar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParamsEndBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ImageView footerImageView = new ImageView(this);
        footerImageView.setLayoutParams(lParam);
        footerImageView.setBackgroundResource(R.mipmap.menu010002);
        relativeSubFunctionView.addView(footerImageView, rlParamsEndBar);
        if (teamDeptList == null) {
            // Loaded only once; later taps reuse the same list.
            reloadTeamDeptName();
        }
        for (int i = 0; i < teamDeptList.size(); i++) {
            DeptItem deptItem = teamDeptList.get(i);
            Button buttonTemp = new Button(this);
            buttonTemp.setBackgroundResource(R.drawable.menu000000);
            buttonTemp.setLayoutParams(lParam);
            buttonTemp.setOnClickListener(goToSubFunction);
            // Tagged with the department ID rather than the position, so goToSubFunction finds the
            // name by ID.
            buttonTemp.setTag(deptItem.getDeptID() + 10000);
            buttonTemp.setText(deptItem.getDeptName());
            buttonTemp.setTextColor(Color.WHITE);
            buttonTemp.setTextSize(20f);
            linearLayout.addView(buttonTemp);

        }
    }

    private void reloadTeamDeptName() {
        InputStream isTeamList = this.getResources().openRawResource(R.raw.teamlist);
        // "\\A" matches only at the start of input, so next() returns the whole stream as one
        // token. An empty resource makes next() throw NoSuchElementException.
        String teamListsString = new Scanner(isTeamList, "UTF-8").useDelimiter("\\A").next();
        // Each line becomes one DoctorList.
        String[] teamlists = teamListsString.split("\n");
        ArrayList<DoctorList> doctorList = new ArrayList<>();
        for (int i = 0; i < teamlists.length; i++) {
            String string = teamlists[i];
            doctorList.add(new DoctorList(string));
        }
        HashMap<Integer, DeptItem> deptNames = new HashMap<>();
        for (DoctorList dl : doctorList) {
            // IDs of 0 or below are skipped. A repeated ID keeps the name from its last line, so
            // each department appears once.
            if (dl.getDeptID() > 0) {
                deptNames.put(dl.getDeptID(), new DeptItem(dl.getDeptID(), dl.getDeptName()));
            }

        }
        ArrayList<Integer> deptID = new ArrayList<>();
        Set<Integer> set = deptNames.keySet();
        for (Integer key : set) {
            deptID.add(key);
        }
        // HashMap iteration has no fixed order, so the keys are sorted to list departments by
        // ascending ID.
        Collections.sort(deptID);
        teamDeptList = new ArrayList<>();
        for (Integer i : deptID) {
            teamDeptList.add(deptNames.get(i));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // full screen, no title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics outMatrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMatrics);

        setContentView(R.layout.mainmenu);
        context = MainMenu.this;
        share = (ApplicationShare) this.getApplication();
        share.getGetMemoList().startToGetMemoList();
        // Must run before checkService and before any tile exists, since everything that follows
        // calls cf.
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterMainActivityID, CommandPool.shutienHospitalID);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // No tile is selected yet; this is set before any tile can be tapped.
        lastFocusID = -1;
        relativeSubFunctionView = (RelativeLayout) findViewById(R.id.subFunctionBase);
        initAllItme();
        // Only warns, and the page is still built; each tile tap checks the network again.
        if (!cf.isNetworkON()) {
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
        }
        int[] bottomControl = {
            R.id.callPhone,
            R.id.info,
            R.id.map
        };

        // The three bottom buttons share btmFunction, which tells them apart by tag.
        for (int i = 0; i < bottomControl.length; i++) {
            ((ImageButton) findViewById(bottomControl[i])).setOnClickListener(btmFunction);
        }
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), this, "RemindPlst");
        share.showPopupMessage(this, 0);
    }
    /**
     * Reached when the user cancels the progress dialog; it closes the dialog and leaves the page.
     */
    protected void cancel(boolean byUser) {
        statusShower.dismiss();
        this.finish();
    }

    @Override
    public void callBackFunction(int intentcode) {
        super.callBackFunction(intentcode);
        switch (intentcode) {
            // A Yes answer to isGetRegisterListData asks the service for the data itself.
            case CommandPool.isGetRegisterListData_Yes:
                cf.sendMessageToService(CommandPool.getRegisterListData);
                break;
            case CommandPool.isGetRegisterListData_No:
                // The dialog can be cancelled. The getRegisterListData reply dismisses it, and a
                // cancel by the user finishes this page through cancel().
                statusShower = ProgressDialog.show(this, "資訊更新", "看診進度與門診時刻表更新中....", true, true,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MainMenu.this.cancel(true);
                            }
                        });
                break;
        }
    }

    @Override
    public void callBackFunction(Bundle bundle) {
        super.callBackFunction(bundle);
        // intenType selects the reply kind; only getRegisterListData is handled here.
        int intentCode = bundle.getInt(CommandPool.intenType);
        switch (intentCode) {
            case CommandPool.getRegisterListData://register data received
                cf.nslog("Get register data");
                if (this.statusShower != null && this.statusShower.isShowing()) {
                    this.statusShower.dismiss();
                }
                // A 4002 reply that arrives after the user picked another tile only closes the
                // dialog. lastFocusID is reset to −1 before leaving the page.
                if (lastFocusID == 1000) {
                    deptList = bundle.getStringArrayList(CommandPool.newRegisterDeptList);
                    cf.nslog("直接跳進去");
                    lastFocusID = -1;
                    Intent intent = new Intent();
                    intent.setClass(MainMenu.this, DepartmentRegisterReader.class);
                    // The register reader is always opened with type 0.
                    intent.putExtra("type", 0);
                    cf.setGoToNextPage(true);
                    MainMenu.this.startActivity(intent);
                    MainMenu.this.finish();
                }
                break;
        }
    }
    
    /**
     * Cancelled in onDestroy when set.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
}
