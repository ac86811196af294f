/*
 * Hosts the hospital app's home menu: a list of paired image buttons, each tagged with a menu code
 * from the constants below, and an overlay sub-list for menus that need a second choice. On
 * creation it shows any stored push notification, then fetches the memo data and, once that
 * arrives, may show a startup message before asking for phone and notification permissions. A tap
 * goes through functionClick, which either opens another screen directly or loads data through the
 * shared Databall helpers and fills the overlay. The overlay list keeps in view tags which menu
 * and data key filled it, so its item clicks route to booking, team or detail loading.
 */
package com.dradetor.mobile.hospital.shutien.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.TitleDataItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UrlItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetDatas;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetMemoList;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetRegister;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.AnswerResponder;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.Info;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.Map;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.NewInfoList;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.Team;
import com.dradetor.mobile.hospital.shutien.home.Function.Other.WebView;
import com.dradetor.mobile.hospital.shutien.home.Function.Register;
import com.dradetor.mobile.hospital.shutien.home.Function.Setup.Setup;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBooking;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBookingListDataInput;
import com.dradetor.mobile.hospital.shutien.home.Function.remind.RemindList;


import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Uses showCover, hideCover, the alert dialogs, context and appShare without declaring them, so
 * they come from FMActivate or its ancestors.
 */
public class FunctionsSelecter extends FMActivate {

    /**
     * Menu codes run 1001 to 1014 in button order. MyCustomAdapter tags the left button of row n
     * with 2n+1001 and the right one with 2n+1002, so these values and the order of icon_image
     * must stay in step. Row 2, for example, yields 1005 (news) and 1006 (team).
     */
    public static final int MainMenuTypeNews = 1005;/*最新消息*/
    private static final int MainMenuTypeRegister = 1001;/*註冊*/
    private static final int MainMenuTypeOnLineBooking = 1002; /*現場報到*/
    private static final int MainMenuTypeOnLineBookingReader = 1004;/*查詢報到狀況*/
    private static final int MainMenuTypeRemind = 1003;/*看診備忘錄*/
    private static final int MainMenuTypeTeam = 1006;/*醫療團隊*/
    private static final int MainMenuTypeHealthCare = 1007;/*衛教資訊*/
    private static final int MainMenuTypeAbout = 1008; /*關於*/
    private static final int MainMenuTypeQuesationaire = 1009;/*線上問卷*/
    private static final int MainMenuTypeFans = 1010; /*粉絲專頁*/
    private static final int MainMenuTypePhone = 1011; /*聯絡電話*/
    private static final int MainMenuTypeMap = 1012; /*醫院地圖*/
    private static final int MainMenuTypeSetup = 1013;/* 設定選單 */
    private static final int MainMenuTypeInfo = 1014; /* 服務資訊 */

    /**
     * Main list; each of its rows holds two menu buttons.
     */
    private ListView base;
    /**
     * Full-screen button behind the overlay. Tapping it closes the overlay, and it is always shown
     * and hidden together with subView.
     */
    private ImageButton hidMeBtn;
    private ConstraintLayout subView;
    /**
     * Header image of the overlay. Its picture depends on the menu, and tapping it also closes the
     * overlay.
     */
    private ImageButton subTitleImagaBtn;
    /**
     * Overlay list. Its tags TagTypeFunction and TagTypeKey record which menu and which data key
     * filled it.
     */
    private ListView subViewBase;

    /**
     * Set by showRemoteMessage when a notification dialog is shown, so that the memo's startup
     * message is skipped instead of stacking a second dialog.
     */
    private boolean isHaveRemoteMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.functions_selecter);
        Window window = this.getWindow();

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(getResources().getColor (R.color.statusBarBackground));
        // Runs before the memo request starts, so isHaveRemoteMessage is already set when
        // getMemoDidFinish reads it.
        showRemoteMessage();
        Databall.Share().setActivity(this);
         /* 取得最新訊息列表*/
        if(Databall.Share().getMemoList == null){
            // The memo fetcher lives in Databall and is reused across launches; a reused fetcher
            // is handed this activity as its new context.
            Databall.Share().getMemoList = new GetMemoList(this);
        } else {
            Databall.Share().getMemoList.setContext(this);
        }
        // The cover stays up until getMemoDidFinish hides it.
        showCover();
        Databall.Share().getMemoList.startToGetData(this, Databall.Share().getUnitName(), new GetMemoList.Callback() {
            @Override
            public void getMemoDidFinish() {
                hideCover();
                // Permissions are requested at once when there is no startup message or a
                // notification dialog is already showing; otherwise the request waits until the
                // startup message is answered.
                if(Databall.Share().getMemoList.getMemoItem().getStartupMessage() == null || isHaveRemoteMessage){
                    checkPermission();
                } else {
                    // A startup message of two characters or fewer is treated as empty and only
                    // triggers the permission check.
                    if(Databall.Share().getMemoList.getMemoItem().getStartupMessage().length() > 2){
                        // Looper.prepare throws if this thread already has a Looper, so this path
                        // needs the callback to arrive on a thread without one. Looper.loop then
                        // blocks that thread until the answer quits the loop, so the log line below
                        // runs only after that.
                        Looper.prepare();
                        showAlertDialog("", Databall.Share().getMemoList.getMemoItem().getStartupMessage(), new FMActivate.Callback() {
                            @Override
                            public void userSelect(boolean flag) {
                                checkPermission();
                                // The answer runs on this looper's thread.
                                Looper.myLooper().quitSafely();
                            }
                        });
                        Looper.loop();
                    } else {
                        checkPermission();
                    }
                }
                Log.d("aa", "getMemoDidFinish()");
            }
        });

        // This header and hidMeBtn close the overlay the same way. The listener reads hidMeBtn and
        // subView only when tapped, by which point both have been assigned below.
        subTitleImagaBtn = findViewById(R.id.subTitleImagaBtn);
        subTitleImagaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidMeBtn.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
        });

        hidMeBtn = findViewById(R.id.hideSubView);
        subView = findViewById(R.id.subfunctionsSelectView);
        hidMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidMeBtn.setVisibility(View.GONE);
                subView.setVisibility(View.GONE);
            }
        });
        // source is an array of seven nulls, one per icon_image row. It only gives the adapter its
        // row count, because getView draws each row from icon_image.
        base = (ListView)findViewById(R.id.functionsSelectBase);
        final String[] source = new String[icon_image.length];
        MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.functions_selecter_cell, source);
        base.setAdapter(adapter);


        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        subViewBase = findViewById(R.id.subfunctionsSelectBase);
        subViewBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // showSubTitleImagaView stored the function tag as a boxed Integer, so equals
                // against the int constant compares by value after boxing. A booking row picks the
                // department at that position in toDeptNameList before the booking screen opens.
                if(subViewBase.getTag(R.id.TagTypeFunction).equals( MainMenuTypeOnLineBooking)){
                    Databall.Share().bookingHelper.changeToDept(position);
                    gotoNextPage(OnlineBooking.class, null);
                } else if(subViewBase.getTag(R.id.TagTypeFunction).equals( MainMenuTypeTeam)){
                    // A team row passes the department name at the same position of
                    // getTeamDeptList, which is the array that filled the overlay.
                    Bundle bundle = new Bundle();
                    bundle.putString(Team.Team_Dept_Name, Databall.Share().getMemoList.getMemoItem().getTeamDeptList()[position]);
                    gotoNextPage(Team.class, bundle);
                } else {
                    // The remaining menus reach this branch: news, health care and questionnaire.
                    // Each loads the tapped item by its position within the list stored under the
                    // key tag.
                    int mainFunctionType = (int)subViewBase.getTag(R.id.TagTypeFunction);
                    getDetailData(mainFunctionType, position, subViewBase.getTag(R.id.TagTypeKey).toString());
                }

            }
        });

    }
    /**
     * Reads the menu code from the clicked button's tag, which MyCustomAdapter.getView set, and
     * dispatches on it. Some menus open a screen at once, some fetch data first and then open a
     * screen or the overlay, and some hand off to the phone or browser. A tag that is not a number
     * would make parseInt throw.
     */
    public void functionClick(View sender){
        int functionType = Integer.parseInt(sender.getTag().toString());
        switch(functionType){

            case  MainMenuTypeRegister: /*註冊*/
                // The cover is hidden in the callback whatever the result. Only code 200 opens
                // registration; any other code shows the returned message.
                showCover();
                if(Databall.Share().getRegister == null){
                    Databall.Share().getRegister = new GetRegister();
                }
                Databall.Share().getRegister.startToGetData(this, new GetRegister.Callback() {
                    @Override
                    public void getSyncFlag(final int code, final String message) {
                        hideCover();
                        if(code == 200){
                            gotoNextPage(Register.class, null);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("", message);
                                }
                            });
                        }
                    }
                });

                break;
            case MainMenuTypeOnLineBooking: /*現場報到*/
                showCover();
                if(Databall.Share().bookingHelper == null)
                    Databall.Share().bookingHelper = new BookingHelper();
                // Booking data is fetched on every tap. On 200 the overlay lists department names;
                // otherwise showAlertDialogAndReturn shows the message.
                Databall.Share().bookingHelper.startToGetData(context, "", new BookingHelper.Callback() {
                    @Override
                    public void getDataDidFinish(final int code, final String message, FHCReturnItem returnItem) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                if(code == 200){
                                    showSubTitleImagaView("", MainMenuTypeOnLineBooking, Databall.Share().bookingHelper.toDeptNameList());
                                } else {
                                    showAlertDialogAndReturn("", message);
                                }
                            }
                        });
                    }
                });

                break;
            case MainMenuTypeOnLineBookingReader: /*查詢報到狀況*/
                gotoNextPage(OnlineBookingListDataInput.class, null);
                break;
            case MainMenuTypeRemind: /*看診備忘錄*/
                gotoNextPage(RemindList.class, null);
                break;
            case MainMenuTypeTeam: /*醫療團隊*/
                // Team departments come from the memo data already loaded in onCreate, so no
                // request is made here.
                showSubTitleImagaView("", MainMenuTypeTeam, Databall.Share().getMemoList.getMemoItem().getTeamDeptList());
                break;
            case MainMenuTypeHealthCare: /*衛教資訊*/
                // Each key joins a prefix with the unit name. getDetailData later uses the same
                // key to pick the list.
                showSubSelectView(MainMenuTypeHealthCare,  "healtheducation_" + Databall.Share().getUnitName());
                break;
            case MainMenuTypeNews: /*最新消息*/
                showSubSelectView(MainMenuTypeNews, "news_" + Databall.Share().getUnitName());
                break;
            case MainMenuTypeAbout:  /*關於*/
                // About shows a single HTML page in WebView instead of a list.
                showDetailInfo(MainMenuTypeHealthCare, "about_" + Databall.Share().getUnitName());
                break;
            case MainMenuTypeQuesationaire: /*線上問卷*/
                showSubSelectView(MainMenuTypeQuesationaire, "questionaire_" + Databall.Share().getUnitName());
                break;
            case MainMenuTypeFans: /*粉絲專頁*/
                // Opens the fan page address from the memo data in an external viewer.
                // FLAG_ACTIVITY_NEW_TASK starts it as its own task.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Databall.Share().getMemoList.getMemoItem().getFans()));
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browserIntent);
                break;
            case MainMenuTypePhone: /*聯絡電話*/
                // Passes the phone number from the memo data to the inherited appShare helper.
                appShare.callThePhone(this, Databall.Share().getMemoList.getMemoItem().getPhone(), "總機");
                break;
            case MainMenuTypeMap: /*醫院地圖*/
                gotoNextPage(Map.class, null);
                break;
            case MainMenuTypeSetup:
                gotoNextPage(Setup.class, null);
                break;
            case MainMenuTypeInfo:
                gotoNextPage(Info.class, null);
            default:
                break;
        }
    }


    /**
     * Only logs the returned result code through Databall; the result is not otherwise used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Databall.Share().nslog("Get Result" + String.valueOf(resultCode));
    }

    /**
     * Starts nextClass. params may be null, in which case the intent carries no extras.
     */
    protected  void gotoNextPage(Class nextClass, Bundle params){
        Intent intent = new Intent();
        intent.setClass(this, nextClass);
        if(params != null)
            intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * Loads the list for a sub-menu and, on code 200, fills the overlay with its titles.
     * Questionnaires go through reloadData and toQuestionaireTitleList; news and health care go
     * through reloadNewsData and toTitleList. The shared GetDatas is created first if needed,
     * because getDetailData later reads the same instance.
     */
    private void showSubSelectView(final int functionType, final String key){
        if(Databall.Share().getDatas == null){
            Databall.Share().getDatas = new GetDatas();
        }
        if(functionType == MainMenuTypeQuesationaire){
            Databall.Share().getDatas.reloadData(context,key, new GetDatas.Callback() {
                @Override
                public void getDataDidFinish(final int code, final String str) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // hideCover runs on both outcomes. The view work is wrapped in
                            // runOnUiThread so it happens on the UI thread whichever thread
                            // delivers the callback.
                            hideCover();
                            if(code == 200){
                                // The key is passed on so the overlay tag can later find this same
                                // list.
                                showSubTitleImagaView(key, functionType, Databall.Share().getDatas.toQuestionaireTitleList(key));
                            } else {
                                showAlertDialog("", str);
                            }
                        }
                    });
                }
            });
        } else {
            Databall.Share().getDatas.reloadNewsData(context,key, new GetDatas.Callback() {
                @Override
                public void getDataDidFinish(final int code, final String str) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            if(code == 200){
                                showSubTitleImagaView(key, functionType, Databall.Share().getDatas.toTitleList(key));
                            } else {
                                showAlertDialog("", str);
                            }
                        }
                    });
                }
            });

        }
    }

    /**
     * Fetches one entry by key and, on 200, opens WebView in HTML mode, passing the returned
     * string as its content under the SHOW_URL extra.
     */
    private void showDetailInfo( final int functionType, final String key){
        if(Databall.Share().getDatas == null) {
            Databall.Share().getDatas = new GetDatas();
        }

        Databall.Share().getDatas.reloadData(context,key, new GetDatas.Callback() {
            @Override
            public void getDataDidFinish(final int code, final String str) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        if(code == 200){
                            Bundle bundle = new Bundle();
                            bundle.putString(WebView.SHOW_Type, WebView.SHOW_Type_Html);
                            bundle.putString(WebView.SHOW_URL, str);
                            bundle.putString(WebView.FUN_Name, "關於範例醫院");

                            Intent intent = new Intent();
                            intent.setClass(context, WebView.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            showAlertDialog("", str);
                        }
                    }
                });

            }
        });
    }


    /**
     * Loads the tapped item of a list built by showSubSelectView and opens its detail screen. It
     * depends on Databall's getDatas already holding that list, because the item is read from it
     * by index. Questionnaires pass the title index and file name to AnswerResponder. Other menus
     * look the item up in getList() under key and open NewInfoList with the item's title as the
     * news type. The cover shown here is hidden after either result.
     */
    private void getDetailData(final int functionType, final int index, final String key ) {
        showCover();

            if (functionType == MainMenuTypeQuesationaire) {
                // The item is read before the request so the callback can still use its title and
                // file name.
                final TitleDataItem item = Databall.Share().getDatas.getQuestionaireDataList().get(index);
                Databall.Share().getDatas.reloadData(context,item.getFileName(), new GetDatas.Callback() {
                    @Override
                    public void getDataDidFinish(final int code, final String str) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(code == 200){
                                    Databall.Share().nslog("Got ti "+ item.getTitle()+" "+ item.getFileName());
                                    Bundle bundle = new Bundle();
                                    bundle.putInt(AnswerResponder.Questionaire_Title_Index, index);
                                    bundle.putString(AnswerResponder.Questionaire_file_Name, item.getFileName());
                                    gotoNextPage(AnswerResponder.class, bundle);
                                } else {
                                    showAlertDialog("", str);
                                }
                                hideCover();
                            }
                        });
                    }
                });
            } else {
                // getList() maps each key, for example news_ plus the unit name, to its items;
                // index is the tapped overlay row.
                final UrlItem urlItem = Databall.Share().getDatas.getList().get(key).get(index);
                Databall.Share().getDatas.reloadNewsData(context,urlItem.getUrl(), new GetDatas.Callback() {
                    @Override
                    public void getDataDidFinish(final int code, final String str) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(code == 200){
                                    Bundle bundle = new Bundle();
                                    bundle.putString(NewInfoList.NewsType, urlItem.getTitle()); // 最新消息的類別

                                    gotoNextPage(NewInfoList.class, bundle);
                                } else {
                                    showAlertDialog("", str);
                                }
                                hideCover();
                            }
                        });
                    }
                });
            }
    }


    /**
     * Draws each main row as two image buttons taken from the same position in icon_image; the
     * String items themselves are never read.
     */
    public class MyCustomAdapter extends ArrayAdapter<String>{

        public MyCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            // A new view is inflated on every call and convertView is ignored, so each button gets
            // its tag and image again each time.
            View view = inflater.inflate(R.layout.functions_selecter_cell,parent,false);

            ImageButton buttonL = view.findViewById(R.id.functionL);
            buttonL.setBackgroundResource(icon_image[position][0]);
            // Row 3, for example, gives 2*3+1001 = 1007 on the left and 1008 on the right.
            buttonL.setTag(2 * position + MainMenuTypeRegister);

            ImageButton buttonR = view.findViewById(R.id.functionR);
            // A row with a single icon hides its right button, which keeps the grid aligned. All
            // seven rows of icon_image have two icons.
            if(icon_image[position].length == 2){
                buttonR.setTag(2 * position + MainMenuTypeRegister + 1);
                buttonR.setBackgroundResource(icon_image[position][1]);
            } else
                buttonR.setVisibility(View.INVISIBLE);

            return view;
        }

    }

    /**
     * Overlay rows: one line of text per title, read from the array passed in.
     */
    public class MySubCustomAdapter extends ArrayAdapter<String>{

        private String[] list;
        public MySubCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
            list = objects;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.subfunction_item_cell, parent, false);

            TextView deptNameTextView = view.findViewById(R.id.deptNameTextView);
            deptNameTextView.setText(list[position]);

            return view;
        }

    }

    /**
     * Shows a stored notification at most once. The stored text must split on # into exactly three
     * parts, which go in order into the date, memo and title labels, the first with a date caption
     * in front. Text such as a#b#c is shown, while a#b splits into two parts and shows nothing.
     * Closing the dialog writes the string "null" back, which the check below treats as no
     * message.
     */
    private void showRemoteMessage() {
        isHaveRemoteMessage = false;
        String messageText = Databall.Share().getSetString("notification");
        if(messageText != null && !messageText.equals("null")){
            String[] tx = messageText.split("#");
            if(tx.length == 3){
                tx[0] = "發佈日期:" + tx[0];
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.notification_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // The order of labels matches the three parts, and the length check above keeps i
                // inside this array.
                int[] labels = new int[] { R.id.date, R.id.memo, R.id.title};
                for(int  i = 0; i < tx.length; i++) {
                    TextView label = (TextView)dialog.findViewById(labels[i]);
                    label.setText(tx[i]);
                }
                Button but = dialog.findViewById(R.id.dissmiss);
                but.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button and the dismiss listener both clear the stored text. The
                        // listener also covers closing the dialog by other means, such as the back
                        // key.
                        Databall.Share().setSet("notification","null");
                        dialog.dismiss();
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Databall.Share().setSet("notification","null");
                    }
                });
                // Set before show so that getMemoDidFinish, which runs later, sees it.
                isHaveRemoteMessage = true;
                dialog.show();
            }
        }
    }

    /**
     * Fills and opens the overlay. key and optionType are saved as tags on the list so the shared
     * item listener in onCreate knows how to handle a tap. Booking and team use one header image;
     * every other menu uses another.
     */
    private void showSubTitleImagaView(String key, int optionType, String[] titles){
        subViewBase.setTag(R.id.TagTypeKey, key);
        subViewBase.setTag(R.id.TagTypeFunction, optionType);
        if(optionType == MainMenuTypeOnLineBooking || optionType == MainMenuTypeTeam ){
            subTitleImagaBtn.setBackground(getResources().getDrawable(R.mipmap.home_15, getApplicationContext().getTheme()));
        } else {
            subTitleImagaBtn.setBackground(getResources().getDrawable(R.mipmap.home_16, getApplicationContext().getTheme()));
        }
        MySubCustomAdapter adapter = new MySubCustomAdapter(context, R.layout.subfunction_item_cell, titles);
        subViewBase.setAdapter(adapter);

        hidMeBtn.setVisibility(View.VISIBLE);
        subView.setVisibility(View.VISIBLE);
    }

    private void checkPermission() {
        // POST_NOTIFICATIONS is a runtime permission from API 33 on, so only there are both
        // permissions checked; older versions ask for CALL_PHONE alone.
        if(Build.VERSION.SDK_INT >= 33) {
            String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
            if (!EasyPermissions.hasPermissions(this, perms)){
                String title = "";
                // With both permissions missing, the request keeps both and uses one combined
                // rationale. With only one missing, perms is narrowed to that one and gets its own
                // text.
                if(!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)){
                    title = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                } else if(!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)){
                    perms = new String[]{Manifest.permission.CALL_PHONE};
                    title = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                } else if(!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)){
                    perms = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                    title = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                }

                // Request code 123 identifies this request when the permission result comes back.
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, perms)
                                .setRationale(title)
                                .setTheme( R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        } else {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 123, Manifest.permission.CALL_PHONE)
                                .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                                .setTheme(R.style.ThemePermission)
                                .setNegativeButtonText("現在不授權使用，下次再決定")
                                .setPositiveButtonText("我再選擇一次")
                                .build());
            }
        }

    }
    /**
     * Seven rows of two drawables. A button's row and side decide its menu code, so reordering the
     * images changes which menu each button opens.
     */
    private int[][] icon_image = {
            {R.drawable.home_01_00,R.drawable.home_02_00},
            {R.drawable.home_03_00,R.drawable.home_04_00},
            {R.drawable.home_05_00,R.drawable.home_06_00},
            {R.drawable.home_07_00,R.drawable.home_08_00},
            {R.drawable.home_09_00,R.drawable.home_10_00},
            {R.drawable.home_11_00,R.drawable.home_12_00},
            {R.drawable.home_13_00,R.drawable.home_14_00},
    };
}
