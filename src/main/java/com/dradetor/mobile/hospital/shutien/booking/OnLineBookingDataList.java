/*
 * Lists the user's online clinic bookings and lets them cancel those that still allow it. The
 * intent carries a string list whose first entry is skipped. Each remaining entry is one
 * comma-separated booking record, kept in allremind, and addNewItem draws one card per record.
 * Tapping a cancellable card asks for confirmation, sends a cancel request to the background
 * service and shows a progress dialog. The reply reaches callBackFunctionArrayListString, which
 * either shows the server's error and returns to MainMenu, or drops the local reminder, reloads
 * allremind from the reply and redraws. nowSelect ties the tapped card to that reply.
 */
package com.dradetor.mobile.hospital.shutien.booking;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.remind.RemindHelper;
import com.dradetor.mobile.register.libary.AboutTimeClass;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;

public class OnLineBookingDataList extends CommonFunctionCallBackActivity {

    /**
     * Created only when a cancel request is sent; both reply callbacks dismiss it.
     */
    public ProgressDialog statusShower = null;
    /**
     * Alias for this, so the anonymous listeners can build dialogs.
     */
    final Context context = this;
    private CommonFunction cf;
    /**
     * The last full string list, first from the intent and later from a cancel reply.
     */
    private ArrayList<String> allDataList;
    /**
     * Booking records in display order. A card's index tag is its position here.
     */
    private ArrayList<String> allremind;
    /**
     * Index of the booking whose cancellation is pending; -1 until a card is tapped.
     */
    private int nowSelect = -1;
    private RemindHelper remindHelper;
    private ApplicationShare share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonviewwithadnodept);
        allremind = new ArrayList<String>();
        cf = new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterReaderActivityID, CommandPool.shutienHospitalID);
        Button returnButton = (Button) findViewById(R.id.ret);
        returnButton.setOnClickListener(returnToLastPage);
        // The extras must be present and hold this list, or the call throws.
        allDataList = getIntent().getExtras().getStringArrayList(CommandPool.onLineBookingResult);
        share = (ApplicationShare) getApplication();
        remindHelper = new RemindHelper(share.fcmHelper.getDeviceToken(), context,"RemindPlst");
        // Starts at 1 to skip the first entry, so [h, r1, r2] gives allremind [r1, r2].
        for (int j = 1; j < allDataList.size(); j++) {
            allremind.add(allDataList.get(j));
        }
        addNewItem();
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends stopService only when cf is marked as moving to another page. onPause sends it
        // every time.
        if (cf.isGoToNextPage())
            cf.sendMessageToService(CommandPool.stopService);
        // Ends the Flurry analytics session for this activity.
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_HOME) {
            keyCode = android.view.KeyEvent.KEYCODE_0;
            returnSelectPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    private OnClickListener returnToLastPage = new OnClickListener() {

        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
    /**
     * Attached only to cards whose record has a cancel ID longer than two characters. The same
     * check repeats inside before any dialog is built.
     */
    private OnClickListener modifyItem = new OnClickListener() {

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The tag is the Integer index set in addNewItem and is parsed back from its string
            // form.
            nowSelect = Integer.parseInt(v.getTag().toString());
            String content = allremind.get(nowSelect);
            // Record fields by index: 0 cancel ID, 1 request params, 2 date, 3 and 4 shown as is,
            // 5 doctor name, 6 visit number, 7 room. addNewItem reads all eight, so a shorter
            // record throws.
            String[] allData = content.split(",");
            if (allData[0].length() > 2) {
                // Asks whether to cancel the booking with the doctor, naming the date, fields 3
                // and 4, and the doctor.
                String message = String.format("是否要取消%s%s%s%s醫師的門診預約？", allData[2], allData[3], allData[4], allData[5]);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Re-reads the record by nowSelect when OK is pressed, so it matches the
                        // card that opened the dialog.
                        String content = allremind.get(nowSelect);
                        String[] allData = content.split(",");
                        Bundle bundle = new Bundle();
                        // intenType selects the cancel operation in the service. The ID and params
                        // come from fields 0 and 1.
                        bundle.putInt(CommandPool.intenType, CommandPool.AsyncTask_OnlineBookingReaderCancal);
                        bundle.putString(CommandPool.onLineBookingReaderCancelID, allData[0]);
                        bundle.putString(CommandPool.onLinebookingReaderParams, allData[1]);
                        cf.sendMessageToService(bundle);
                        // Not cancelable: until the reply comes no other booking can be chosen,
                        // so the reply is read against the booking it names.
                        statusShower = ProgressDialog.show(OnLineBookingDataList.this, "取消掛號", "送出取消掛號資訊", true, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // cancel ignores its flag and just dismisses the progress dialog.
                                cancel(true);
                            }
                        });
                    }

                });
                // The neutral button has no action. The dialog closes and nothing is sent.
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        }

    };

    private void addNewItem() {
        // With no bookings, the only exit is OK on a non-cancelable dialog that returns to
        // MainMenu.
        if (allremind.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("查詢回覆");
            builder.setMessage("目前已經沒有掛號資訊！！");
            builder.setCancelable(false);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnSelectPage();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.Layoutmain);
            // Clearing the container first means a redraw after a cancel replaces the old cards
            // instead of adding to them.
            layout.removeAllViews();
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParam.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams layoutParamLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamLeft.gravity = Gravity.LEFT;
            // Each record becomes a vertical block. It holds a header image with a caption, two
            // rows of two image tiles with text laid over them, and a footer image.
            for (int i = 0; i < allremind.size(); i++) {
                String content = allremind.get(i);
                String[] allData = content.split(",");

                LinearLayout layoutTmp = new LinearLayout(this);
                layoutTmp.setOrientation(LinearLayout.VERTICAL);
                layoutTmp.setLayoutParams(layoutParam);
                layout.addView(layoutTmp);

                FrameLayout layoutItemBack = new FrameLayout(this);
                layoutItemBack.setLayoutParams(layoutParam);
                layoutItemBack.setPadding(0, 0, 0, 0);
                layoutTmp.addView(layoutItemBack);

                ImageView img = new ImageView(this);
                img.setImageResource(R.drawable.report01);
                img.setLayoutParams(layoutParam);
                // The index tag lets modifyItem find this record in allremind.
                img.setTag(i);
                layoutItemBack.addView(img);

                LinearLayout layoutStaticItem = new LinearLayout(this);
                layoutStaticItem.setOrientation(LinearLayout.HORIZONTAL);
                // The overlay takes the image's intrinsic size, so the FrameLayout stacks the
                // caption exactly on top of the image.
                layoutStaticItem.setLayoutParams(new ViewGroup.LayoutParams(img.getDrawable().getIntrinsicWidth(), img.getDrawable().getIntrinsicHeight()));
                layoutStaticItem.setGravity(Gravity.CENTER_VERTICAL);
                layoutItemBack.addView(layoutStaticItem);

                TextView textCaption = new TextView(this);
                textCaption.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textCaption.setGravity(Gravity.CENTER_VERTICAL);
                textCaption.setTextColor(Color.WHITE);
                // Numbering is 1-based, so record 0 shows "掛號 1".
                textCaption.setText(String.format("  掛號 %d  ", (i + 1)));
                textCaption.setTextSize(20);
                layoutStaticItem.addView(textCaption);

                LinearLayout layoutSubStaticItem = new LinearLayout(this);
                layoutSubStaticItem.setOrientation(LinearLayout.HORIZONTAL);
                layoutSubStaticItem.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, img.getDrawable().getIntrinsicHeight()));
                layoutSubStaticItem.setGravity(Gravity.BOTTOM);
                layoutSubStaticItem.setPadding(0, 0, 0, 3);
                layoutStaticItem.addView(layoutSubStaticItem);

                TextView subTextCaption = new TextView(this);
                subTextCaption.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                subTextCaption.setGravity(Gravity.BOTTOM);
                subTextCaption.setTextColor(Color.WHITE);
                // only bookings with a cancel id longer than two characters can be cancelled online
                if (allData[0].length() > 2) {
                    subTextCaption.setText("");
                    img.setOnClickListener(modifyItem);
                } else
                    subTextCaption.setText("已經開診,無法網路取消!");
                subTextCaption.setTextSize(12);
                layoutSubStaticItem.addView(subTextCaption);

                LinearLayout layoutItem1 = new LinearLayout(this);
                layoutItem1.setOrientation(LinearLayout.HORIZONTAL);
                layoutItem1.setLayoutParams(layoutParam);
                layoutTmp.addView(layoutItem1);

                FrameLayout layoutItem1Back = new FrameLayout(this);
                layoutItem1Back.setLayoutParams(layoutParam);
                layoutItem1Back.setPadding(0, 0, 3, 3);
                layoutItem1.addView(layoutItem1Back);

                ImageView imgItem1 = new ImageView(this);
                imgItem1.setImageResource(R.mipmap.report02);
                imgItem1.setLayoutParams(layoutParam);
                layoutItem1Back.addView(imgItem1);

                TextView textItem1Caption = new TextView(this);
                textItem1Caption.setLayoutParams(new ViewGroup.LayoutParams(imgItem1.getDrawable().getIntrinsicWidth(), imgItem1.getDrawable().getIntrinsicHeight()));
                textItem1Caption.setGravity(Gravity.CENTER);
                textItem1Caption.setTextColor(Color.WHITE);
                // Field 2 is turned into display text by AboutTimeClass.getDateAndWeekOfDay.
                textItem1Caption.setText(AboutTimeClass.getDateAndWeekOfDay(allData[2]));
                layoutItem1Back.addView(textItem1Caption);

                FrameLayout layoutItem2Back = new FrameLayout(this);
                layoutItem2Back.setLayoutParams(layoutParam);
                layoutItem2Back.setPadding(0, 0, 0, 3);
                layoutItem1.addView(layoutItem2Back);

                ImageView imgItem2 = new ImageView(this);
                imgItem2.setImageResource(R.mipmap.report03);
                imgItem2.setLayoutParams(layoutParam);
                layoutItem2Back.addView(imgItem2);

                TextView textItem2Caption = new TextView(this);
                textItem2Caption.setLayoutParams(new ViewGroup.LayoutParams(imgItem2.getDrawable().getIntrinsicWidth(), imgItem2.getDrawable().getIntrinsicHeight()));
                textItem2Caption.setGravity(Gravity.CENTER);
                textItem2Caption.setTextColor(Color.WHITE);
                textItem2Caption.setText(allData[3]);
                layoutItem2Back.addView(textItem2Caption);

                LinearLayout layoutItem2 = new LinearLayout(this);
                layoutItem2.setOrientation(LinearLayout.HORIZONTAL);
                layoutItem2.setLayoutParams(layoutParam);
                layoutTmp.addView(layoutItem2);

                FrameLayout layoutItem3Back = new FrameLayout(this);
                layoutItem3Back.setLayoutParams(layoutParam);
                layoutItem3Back.setPadding(0, 0, 3, 3);
                layoutItem2.addView(layoutItem3Back);

                ImageView imgItem3 = new ImageView(this);
                imgItem3.setImageResource(R.mipmap.report04);
                imgItem3.setLayoutParams(layoutParam);
                layoutItem3Back.addView(imgItem3);

                TextView textItem3Caption = new TextView(this);
                textItem3Caption.setLayoutParams(new ViewGroup.LayoutParams(imgItem3.getDrawable().getIntrinsicWidth(), imgItem3.getDrawable().getIntrinsicHeight()));
                textItem3Caption.setGravity(Gravity.CENTER);
                textItem3Caption.setTextColor(Color.WHITE);
                textItem3Caption.setText(allData[4]);
                layoutItem3Back.addView(textItem3Caption);

                FrameLayout layoutItem4Back = new FrameLayout(this);
                layoutItem4Back.setLayoutParams(layoutParam);
                layoutItem4Back.setPadding(0, 0, 0, 3);
                layoutItem2.addView(layoutItem4Back);

                ImageView imgItem4 = new ImageView(this);
                imgItem4.setImageResource(R.mipmap.report05);
                imgItem4.setLayoutParams(layoutParam);
                layoutItem4Back.addView(imgItem4);

                TextView textItem4Caption = new TextView(this);
                textItem4Caption.setLayoutParams(new ViewGroup.LayoutParams(imgItem4.getDrawable().getIntrinsicWidth(), imgItem4.getDrawable().getIntrinsicHeight()));
                textItem4Caption.setGravity(Gravity.CENTER);
                textItem4Caption.setTextColor(Color.WHITE);
                // Field 5 is shown with the doctor suffix appended.
                textItem4Caption.setText(allData[5]+"醫師");
                layoutItem4Back.addView(textItem4Caption);

                LinearLayout layoutItem5 = new LinearLayout(this);
                layoutItem5.setOrientation(LinearLayout.HORIZONTAL);
                layoutItem5.setLayoutParams(layoutParam);
                layoutTmp.addView(layoutItem5);

                FrameLayout layoutItem5Back = new FrameLayout(this);
                layoutItem5Back.setLayoutParams(layoutParam);
                layoutItem5Back.setPadding(0, 0, 3, 0);
                layoutItem5.addView(layoutItem5Back);

                ImageView imgItem5 = new ImageView(this);
                imgItem5.setImageResource(R.mipmap.report06);
                imgItem5.setLayoutParams(layoutParam);
                layoutItem5Back.addView(imgItem5);

                TextView textItem5Caption = new TextView(this);
                textItem5Caption.setLayoutParams(new ViewGroup.LayoutParams(imgItem5.getDrawable().getIntrinsicWidth(), imgItem5.getDrawable().getIntrinsicHeight()));
                textItem5Caption.setGravity(Gravity.CENTER);
                textItem5Caption.setTextColor(Color.WHITE);
                // Field 6 is shown after a visit-number label.
                textItem5Caption.setText("看診號碼: " + allData[6]);
                layoutItem5Back.addView(textItem5Caption);

                FrameLayout layoutItem6Back = new FrameLayout(this);
                layoutItem6Back.setLayoutParams(layoutParam);
                layoutItem6Back.setPadding(0, 0, 0, 0);
                layoutItem5.addView(layoutItem6Back);

                ImageView imgItem6 = new ImageView(this);
                imgItem6.setImageResource(R.mipmap.report07);
                imgItem6.setLayoutParams(layoutParam);
                layoutItem6Back.addView(imgItem6);

                TextView textItem6Caption = new TextView(this);
                textItem6Caption.setLayoutParams(new ViewGroup.LayoutParams(imgItem6.getDrawable().getIntrinsicWidth(), imgItem6.getDrawable().getIntrinsicHeight()));
                textItem6Caption.setGravity(Gravity.CENTER);
                textItem6Caption.setTextColor(Color.WHITE);
                // Newlines are stripped from field 7 before it is shown as the room.
                textItem6Caption.setText(String.format("診間: %s 診",allData[7].replace("\n", "")));
                layoutItem6Back.addView(textItem6Caption);

                ImageView imgItem7 = new ImageView(this);
                imgItem7.setImageResource(R.mipmap.report08);
                imgItem7.setLayoutParams(layoutParam);
                imgItem7.setPadding(0, 0, 0, 8);
                layoutTmp.addView(imgItem7);

            } // end of for loop
        }

    }

    @Override
    public void callBackFunction(int Function) {
        super.callBackFunction(Function);
        if (statusShower.isShowing())
            statusShower.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("發生不明網路錯誤，請稍候再試");
        builder.setCancelable(false);
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void callBackFunctionArrayListString(ArrayList<String> allDataList) {
        if (statusShower.isShowing())
            statusShower.dismiss();
        // Entry 0 of the reply is parsed as an int status code. On the error code, entry 2 holds
        // the message shown to the user.
        if (Integer.parseInt(allDataList.get(0)) == CommandPool.isGetStartOnlineBookingCancal_Error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(allDataList.get(2));
            builder.setCancelable(false);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnSelectPage();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            // The reply list replaces the stored one from the intent.
            this.allDataList = allDataList;

            // The reminder is removed, and the success message built, from the old record before
            // allremind is cleared. Reversing the order would read the wrong list.
            remindHelper.onLIneBookingRemove(allremind.get(nowSelect));

            String content = allremind.get(nowSelect);
            String[] allData = content.split(",");
            String message = String.format("%s%s%s%s醫師門診已經取消", allData[2], allData[3], allData[4], allData[5]);
            allremind.clear();
            // Bookings start at index 3 of the reply, so a 5-entry reply leaves 2 records.
            for (int j = 3; j < allDataList.size(); j++) {
                allremind.add(allDataList.get(j));
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The redraw waits until the user acknowledges the message.
                    addNewItem();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * The flag is not used; the method only dismisses the progress dialog.
     */
    protected void cancel(boolean b) {
        statusShower.dismiss();
    }

    @Override
    public void callBackFunctionRestart() {
        // On a restart request from the service, the screen logs and returns to MainMenu.
        super.callBackFunctionRestart();
        if (cf != null) cf.nslog("Get restart message");
        returnSelectPage();
    }

}
