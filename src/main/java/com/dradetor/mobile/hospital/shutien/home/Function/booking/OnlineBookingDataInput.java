/*
 * Collects a patient's ID number and birthday for a clinic schedule passed in through the intent,
 * and sends them with the schedule's fields as a booking request. On success it stores the booking
 * as a reminder and offers to save the patient as a default user. onCreate reads the Gson-encoded
 * schedule and its date, loads the shared setup if absent and wires the controls. When saved users
 * exist it starts the dialog chain askUserName, askForPassword, selectUserInfo and initUserInfo,
 * which fills the form. saveUserItem is the one working record: the ID watcher, the birthday
 * picker and the stored-user choice write into it, startBooking reads it, and addNewUserInfo
 * decides whether to persist it before returning to the menu.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Common.InputHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.SetupItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBookingDataInput extends FMActivate {

    /**
     * Intent extra keys: BookingData carries the schedule as Gson JSON, and BookingDate carries
     * the date string that is stored on the schedule and passed to toRemindData.
     */
    public final static String BookingData = "Booking Data";
    public final static String BookingDate = "Booking Date";
    /**
     * Working patient record; clearing or choosing a stored user replaces the object, so the
     * listeners read this field each time rather than holding a reference.
     */
    private UserItem saveUserItem;
    private ImageButton clearData_btm,
            sure_btm;
    private Button birthday_btm;
    private EditText idEditText;
    private TextView birthdayTextview;
    private Schedule_Item scheduleItem;
    private String schedule_date;
    private Constant.InputFunctionType type;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_input);

        //取得傳入的value
        Bundle myBundle = this.getIntent().getExtras();
        // Loaded here when absent because the saved-user check at the end of onCreate and all the
        // user dialogs read the shared setup.
        if (Databall.Share().setupItem == null) {
            Databall.Share().setupItem = new SetupItem().load();
        }
        // scheduleItem and schedule_date are set only when the intent has extras; startBooking
        // reads both.
        if (myBundle != null) {
            String scheduleJsonItem = this.getIntent().getStringExtra(BookingData);
            Gson gson = new Gson();
            scheduleItem = gson.fromJson(scheduleJsonItem, Schedule_Item.class);
            schedule_date = myBundle.getString(BookingDate);
        }

        this.setFunctionTheme();
        saveUserItem = new UserItem();

        sure_btm = ((ImageButton) findViewById(R.id.sureButton));
        sure_btm.setOnClickListener(startBooking);
        clearData_btm = ((ImageButton) findViewById(R.id.clearDataButton));
        clearData_btm.setOnClickListener(clearData);
        birthday_btm = ((Button) findViewById(R.id.birthdayButton));
        birthday_btm.setOnClickListener(getBirthday);
        birthdayTextview = (TextView) findViewById(R.id.birthdayTextview);

        idEditText = ((EditText) findViewById(R.id.idEditText));
        // Each keystroke copies the whole field text into saveUserItem, so the record's ID always
        // matches the field, including after clearData's and initUserInfo's setText calls.
        idEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                        saveUserItem.setIdNumber(idEditText.getText().toString());
                    }

                    @Override
                    public void afterTextChanged(final Editable s) {

                    }
                }

        );

        //進行常用者選取
        if (Databall.Share().setupItem.getUserItems().size() > 0) {
            askUserName();
        }
    }

    /**
     * 將輸入監聽者強制End Editing
     */
    private void clearIdEditTextFocus() {
        // Clearing focus and sending DONE ends any pending edit before the record is reset or the
        // birthday picker opens.
        idEditText.clearFocus();
        idEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * 啟動BookingHelper 進行網路連線並取得資料
     */
    private View.OnClickListener startBooking = new ImageButton.OnClickListener() {

        @Override
        public void onClick(final View v) {

            //如果ID或生日沒有輸入 使用者將無法掛號並跳出提醒字句
            if (saveUserItem.getIdNumber() == null || saveUserItem.getBirthday() == null || saveUserItem.getIdNumber().length() == 0) {
                Toast.makeText(context, "請輸入身分證字號與生日等掛號資訊", Toast.LENGTH_SHORT).show();
            } else {

                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("userid", saveUserItem.getIdNumber());
                    // The birthday string saved by the picker is converted with
                    // DateHelper.toROCDateString before sending.
                    jsonData.put("birthdate", DateHelper.toROCDateString(saveUserItem.getBirthday()));
                    jsonData.put("FIRST", 0);
                    jsonData.put("OPD_DATE", scheduleItem.getOPD_DATE());
                    jsonData.put("DEPT_CODE", scheduleItem.getDEPT_CODE());
                    jsonData.put("SHIFT_NO", scheduleItem.getSHIFT_NO());
                    jsonData.put("DOC_CODE", scheduleItem.getDOC_CODE());
                    jsonData.put("remind", scheduleItem.toRemindData(schedule_date));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

                // The cover stays up during the network call and is hidden on the UI thread in the
                // callback, on both the success and failure paths.
                showCover();
                Databall.Share().bookingHelper.startToBooking(context, jsonData, new BookingHelper.Callback() {

                    @Override
                    public void getDataDidFinish(final int code, final String message, final FHCReturnItem fhcReturnItem) {
                        //processBy UI Thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                // Code 0 means success; any other code shows the server message in
                                // a failure alert.
                                if (code == 0) {
                                    popupMessage("掛號完成", message, "確定", null, new FMActivate.Callback() {
                                        @Override
                                        public void userSelect(final boolean confirm) {
                                            // Runs once the single-button dialog closes, so the
                                            // reminder is saved whatever confirm holds.
                                            JSONObject data = fhcReturnItem.getData();
                                            scheduleItem.setSchedult_Date(schedule_date);
                                            try {
                                                scheduleItem.setAppointment_no(data.getInt("appointment_no"));
                                                // The reminder number is the appointment number
                                                // minus 5, floored to 1 for numbers below 5:
                                                // appointment 12 gives 7, and appointment 3 gives 1.
                                                scheduleItem.setRemind_no(scheduleItem.getAppointment_no() < 5 ? 1 : scheduleItem.getAppointment_no() - 5);
                                            } catch (JSONException e) {
                                            }
                                            // Keyed by toRemindKey, so an entry with the same key
                                            // replaces the earlier one, and the map is persisted
                                            // right after.
                                            Databall.Share().remindInfo.put(scheduleItem.toRemindKey(), scheduleItem);
                                            Databall.Share().saveRemind();
                                            addNewUserInfo();
                                        }
                                    });
                                } else {
                                    showAlertDialog("掛號失敗", message);
                                }
                            }
                        });
                    }
                });
            }
        }
    };


    /**
     * 清除使用者輸入資料
     */
    private View.OnClickListener clearData = new ImageButton.OnClickListener() {

        @Override
        public void onClick(final View v) {
            //將監聽者強制End Editing
            clearIdEditTextFocus();
            // A new record drops the birthday too, which the text fields alone would not hold.
            saveUserItem = new UserItem();
            birthday_btm.setText("");
            birthdayTextview.setText("");
            idEditText.setText("");
            // DONE is sent again after emptying the field so the cleared text is committed.
            idEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    };

    /**
     * 用來取得掛號者出生年月日
     */
    private View.OnClickListener getBirthday = new Button.OnClickListener() {

        @Override
        public void onClick(final View v) {
            clearIdEditTextFocus();
            // The picker returns both forms: birthday is what startBooking converts and sends, and
            // birthdayCH is what the button, the label and the saved user list show.
            InputHelper.getBirthdayTW(context, (Button) v, new InputHelper.BirthdayTWCallback() {

                @Override
                public void inputCompletion(final String birthday, final String year, final String otherDate, final String birthdayCH) {
                    ((Button) findViewById(R.id.birthdayButton)).setText(birthdayCH);
                    ((TextView) findViewById(R.id.birthdayTextview)).setText(birthdayCH);
                    saveUserItem.setBirthdayCH(birthdayCH);
                    saveUserItem.setBirthday(birthday);
                }
            });
        }
    };


    /** 確認使否已有設定常用者資料 */
    private void askUserName() {
        // Not cancelable, so only the two buttons close it; "取消" leaves the form for manual entry.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設使用者身份掛號?");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A non-empty default password must be entered first; without one, a single stored
                // user fills the form directly and several users are shown as a list.
                if (Databall.Share().setupItem.getUserPwd() != null && Databall.Share().setupItem.getUserPwd().length() > 0) {
                    askForPassword();
                } else if (Databall.Share().setupItem.getUserItems().size() == 1) {
                    saveUserItem = Databall.Share().setupItem.getUserItems().get(0);
                    initUserInfo();
                } else {
                    selectUserInfo();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setCancelable(false);
        builder.show();
    }

    /** 要求輸入預設密碼 */
    private void askForPassword() {
        InputHelper.getInstance().inputText(context, null, "請輸入預設密碼", SetupItem.PasswordMaxLength, new InputHelper.Callback() {
            @Override
            public void inputCompletion(final Button button, final String inputText) {
                // The input is upper-cased before comparing, so it matches only an upper-case
                // stored password; a wrong entry does nothing and leaves the form empty.
                if (inputText.toUpperCase().equals(Databall.Share().setupItem.getUserPwd())) {
                    if (Databall.Share().setupItem.getUserItems().size() == 1) {
                        saveUserItem = Databall.Share().setupItem.getUserItems().get(0);
                        initUserInfo();
                    } else {
                        selectUserInfo();
                    }
                }
            }
        });
    }

    /**
     * 初始化輸入個人資訊
     */
    private void initUserInfo() {
        // A copy, so edits to the fields leave the saved user as it is.
        saveUserItem = new Gson().fromJson(new Gson().toJson(saveUserItem), UserItem.class);
        idEditText.setText(saveUserItem.getIdNumber());
        birthdayTextview.setText(saveUserItem.getBirthdayCH());
        ((Button) findViewById(R.id.birthdayButton)).setText(saveUserItem.getBirthdayCH());
    }

    /**
     * 選取使用者訊息
     */
    private void selectUserInfo() {
        // Row i shows user i's masked ID and birthday, so the dialog's which index maps straight
        // back to getUserItems.
        String[] items = new String[Databall.Share().setupItem.getUserItems().size()];
        for (int i = 0; i < Databall.Share().setupItem.getUserItems().size(); i++) {
            UserItem userItem = Databall.Share().setupItem.getUserItems().get(i);
            items[i] = userItem.toHideUserIDString() + " " + userItem.toHideBirthdayString();
        }
        showItemsDialog(context, "請選擇預設使用者資訊", items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A which equal to the list size is ignored; any other index loads that user,
                // copied by initUserInfo.
                if (which != Databall.Share().setupItem.getUserItems().size()) {
                    saveUserItem = Databall.Share().setupItem.getUserItems().get(which);
                    initUserInfo();
                }
            }
        });
    }

    /** 詢問是否儲存新的使用者資料 */
    private void addNewUserInfo() {
        // Both branches end in backToMenu; only a user not yet stored gets the save prompt first.
        if (Databall.Share().setupItem.isUserExist(saveUserItem)) {
            backToMenu();
        } else {
            popupMessage("", String.format("請問是否儲存 %s 的使用者資料", saveUserItem.getIdNumber()), "好，我要儲存", "不需要儲存", new Callback() {
                @Override
                public void userSelect(final boolean confirm) {
                    if (confirm) {
                        // Appended and saved at once, so the user appears in askUserName's list on
                        // the next booking.
                        Databall.Share().setupItem.getUserItems().add(saveUserItem);
                        Databall.Share().setupItem.save();
                    }
                    backToMenu();
                }
            });
        }
    }

}
