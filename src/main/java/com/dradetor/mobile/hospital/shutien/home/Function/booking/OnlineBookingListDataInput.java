/*
 * Collects a national ID number and a birthday, then looks up that person's online bookings. The
 * ID field's text watcher and the birthday picker both write into saveUserItem. The confirm button
 * turns that item into a JSON request and sends it through the shared Databall bookingHelper. On
 * success with results, it opens OnlineBookingList with the user passed as Gson JSON; otherwise it
 * shows an alert. onCreate creates the shared setupItem and bookingHelper if they are missing, and
 * when saved users exist it offers to prefill the form, optionally behind a stored password.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dradetor.mobile.hospital.shutien.Library.data.SetupItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineBookingListDataInput extends FMActivate {

    private Constant.InputFunctionType type;

    private ImageButton sure_btm, clearData_btm;
    private Button birthday_btm;
    private TextView birthdayTextview;
    private EditText idEditText;
    /**
     * Holds the user being entered. The listeners always write into the current instance, so
     * replacing it (clear or prefill) discards earlier input.
     */
    private UserItem saveUserItem;

    private View.OnClickListener getBirthday = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the ID keyboard before the birthday picker opens.
            clearIdEditTextFocus();

            InputHelper.getBirthdayTW(context, (Button) view, new InputHelper.BirthdayTWCallback() {
                @Override
                public void inputCompletion(String birthday_en, String year, String month, String birthday_zh_tw) {
                    ((Button) findViewById(R.id.birthdayButton)).setText(birthday_zh_tw);
                    ((TextView) findViewById(R.id.birthdayTextview)).setText(birthday_zh_tw);

                    // The zh_tw form is kept for redisplay in initUserInfo, and the en form is the
                    // one later converted by DateHelper.toROCDateString for the request.
                    saveUserItem.setBirthdayCH(birthday_zh_tw);
                    saveUserItem.setBirthday(birthday_en);
                }
            });
        }
    };

    private View.OnClickListener startReadBooking = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The null checks run before length() so nothing throws. The ID must also be
            // non-empty, while the birthday only needs to be set. Right after a clear, the watcher
            // has set the ID to "" and the birthday is null, so the toast shows.
            if (saveUserItem.getIdNumber() == null || saveUserItem.getBirthday() == null || saveUserItem.getIdNumber().length() == 0) {
                Toast.makeText(context, "請輸入身分證字號與生日等個人資訊", Toast.LENGTH_SHORT).show();
            } else {
                //組JSON
                JSONObject postData = new JSONObject();

                // A JSONException is only printed, and the request still goes out with whatever
                // keys were already put.
                try {
                    JSONObject remind = new JSONObject();
                    // The remind object always carries the fixed type value 3 plus the shared
                    // token string.
                    remind.put("type", 3);
                    remind.put("token", Databall.Share().getTokenString());

                    postData.put("userid", saveUserItem.getIdNumber());
                    postData.put("birthdate", DateHelper.toROCDateString(saveUserItem.getBirthday()));
                    postData.put("remind", remind);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The cover shown here is hidden in the UI-thread callback, on every result code.
                showCover();
                Databall.Share().bookingHelper.startToReadBooking(context, postData, new BookingHelper.Callback() {
                    @Override
                    public void getDataDidFinish(final int code, final String message, FHCReturnItem fhcReturnItem) {

                        // View and dialog work is posted to the UI thread because the callback may
                        // arrive on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                // Code 0 means the request succeeded. The booking count is then
                                // read from the shared bookingHelper.bookingList, not from
                                // fhcReturnItem.
                                if (code == 0) {
                                    //資料正確 前往掛號查詢
                                    if (Databall.Share().bookingHelper.bookingList.size() > 0) {
                                        //查詢到掛號資訊
                                        Bundle bundle = new Bundle();
                                        // OnlineBookingList rebuilds the user from this JSON under
                                        // its BookingUserInfo key.
                                        bundle.putString(OnlineBookingList.BookingUserInfo, new Gson().toJson(saveUserItem));

                                        Intent intent = new Intent();
                                        intent.setClass(OnlineBookingListDataInput.this, OnlineBookingList.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        // Finishing removes this input screen, so going back from
                                        // the list skips it.
                                        OnlineBookingListDataInput.this.finish();
                                    } else {
                                        //查不到掛號資訊
                                        showAlertDialog("讀取掛號完成", String.format(" %s 的個人資料查不到相關的掛號資訊。", saveUserItem.getIdNumber()));
                                    }
                                } else {
                                    //其他異常 彈跳視窗
                                    showAlertDialog("讀取掛號回覆", message);
                                }
                            }
                        });
                    }
                });
            }
        }
    };

    private View.OnClickListener clearData = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clearIdEditTextFocus();

            // The old item is dropped rather than cleared. The setText("") below fires the
            // watcher, so the new item's ID becomes "" while its birthday stays null.
            saveUserItem = new UserItem();

            birthday_btm.setText("");
            birthdayTextview.setText("");
            idEditText.setText("");

            idEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_input);

        // setupItem must exist before the saved-user check at the end of onCreate, and
        // bookingHelper must exist before the confirm button can be pressed.
        if (Databall.Share().setupItem == null) {
            Databall.Share().setupItem = new SetupItem().load();
        }

        if (Databall.Share().bookingHelper == null) {
            Databall.Share().bookingHelper = new BookingHelper();
        }

        setFunctionTheme();

        saveUserItem = new UserItem();

        sure_btm = (ImageButton) findViewById(R.id.sureButton);
        sure_btm.setOnClickListener(startReadBooking);

        clearData_btm = (ImageButton) findViewById(R.id.clearDataButton);
        clearData_btm.setOnClickListener(clearData);

        birthday_btm = (Button)findViewById(R.id.birthdayButton);
        birthday_btm.setOnClickListener(getBirthday);

        birthdayTextview = (TextView) findViewById(R.id.birthdayTextview);

        idEditText = (EditText) findViewById(R.id.idEditText);
        idEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole field text on each edit, so the item's ID always mirrors the
                // field, including text set by initUserInfo and clearData.
                saveUserItem.setIdNumber(idEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The prefill prompt is offered only when at least one saved user exists.
        if (Databall.Share().setupItem.getUserItems().size() > 0) {
            askUserName();
        }
    }

    /**
     * Drops focus and sends the done action so the ID keyboard closes before another input takes
     * over.
     */
    private void clearIdEditTextFocus() {
        idEditText.clearFocus();
        idEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    //讀取記錄 問是否要使用記錄值
    private void askUserName() {
        // The dialog is not cancelable, so it only closes through its buttons. Cancel leaves the
        // form empty for manual entry.
        AlertDialog.Builder save_dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        save_dialog.setTitle("訊息提示");
        save_dialog.setMessage("請問是否以預設使用者身份掛號?");
        save_dialog.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-empty stored password routes through askForPassword. Without one,
                        // a single saved user is loaded at once, and two or more open the picker.
                        if (Databall.Share().setupItem.getUserPwd() != null && Databall.Share().setupItem.getUserPwd().length() > 0) {
                            askForPassword();
                        } else {
                            if (Databall.Share().setupItem.getUserItems().size() == 1) {
                                saveUserItem = Databall.Share().setupItem.getUserItems().get(0);
                                initUserInfo();
                            } else {
                                selectUserInfo();
                            }
                        }
                    }
                });
        save_dialog.setNegativeButton("取消", null);
        save_dialog.setCancelable(false);
        save_dialog.show();
    }

    private void askForPassword() {
        InputHelper.getInstance().inputText(context, null, "請輸入預設密碼", SetupItem.PasswordMaxLength, new InputHelper.Callback() {
            @Override
            public void inputCompletion(Button button, String content) {
                // The entry is upper-cased before comparing, so a stored password only matches if
                // it is in upper case. A mismatch leaves the form unchanged with no message.
                if (content.toUpperCase().equals(Databall.Share().setupItem.getUserPwd())) {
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
     * Setting the ID text fires the watcher, which writes the same ID back into saveUserItem. The
     * birthday fields only need display, since the item already holds both forms.
     */
    private void initUserInfo() {
        idEditText.setText(saveUserItem.getIdNumber());

        birthdayTextview.setText(saveUserItem.getBirthdayCH());

        birthday_btm.setText(saveUserItem.getBirthdayCH());
    }

    private void selectUserInfo() {
        // Labels use the masked ID and birthday strings, and label i matches getUserItems() index
        // i, which the click handler relies on.
        String[] data = new String[Databall.Share().setupItem.getUserItems().size()];
        for (int i = 0; i < Databall.Share().setupItem.getUserItems().size(); i++) {
            UserItem user = Databall.Share().setupItem.getUserItems().get(i);
            data[i] = user.toHideUserIDString() + " " + user.toHideBirthdayString();
        }

        showItemsDialog(context, "請選擇預設使用者資訊", data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An index equal to the list size is ignored. Any other index selects the saved
                // user at that position. For example, with two users, i = 1 loads the second one.
                if (i != Databall.Share().setupItem.getUserItems().size()) {
                    saveUserItem = Databall.Share().setupItem.getUserItems().get(i);
                    initUserInfo();
                }
            }
        });
    }

    /**
     * A user already present in setupItem goes straight to backToMenu. Otherwise the user is asked
     * whether to store it, and backToMenu follows either answer.
     */
    private void addNewUserInfo() {
        if (Databall.Share().setupItem.isUserExist(saveUserItem)) {
            backToMenu();
        } else {
            popupMessage("", String.format("請問是否儲存 %s 的使用者資料", saveUserItem.getIdNumber()), "好，我要儲存", "不需要儲存", new Callback() {
                @Override
                public void userSelect(boolean isOK) {
                    if (isOK) {
                        // save() is called right after add so the new user persists.
                        Databall.Share().setupItem.getUserItems().add(saveUserItem);
                        Databall.Share().setupItem.save();
                    }
                    backToMenu();
                }
            });
        }
    }
}
