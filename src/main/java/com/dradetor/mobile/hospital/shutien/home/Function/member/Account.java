/*
 * Runs a member form that either registers a new account or edits the logged-in member's details.
 * onCreate picks create or edit mode from the launching intent and builds a list of
 * InputFieldElement rows. It hands that same list to an InputAdapter, and the value callback, the
 * clear button and the submit button all read and write it. Submitting copies on-screen text into
 * the rows, checks the required rows, then sends a JSON object through the shared MemberHelper and
 * reports the reply on the UI thread. Many steps address rows by fixed index (0 name, 1 ID number,
 * 2 birthday, 3 mobile, 4 e-mail, 6 and 7 passwords), so the row order in createData and
 * updateData must stay as it is.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.member;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Common.InputHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.MemberHelper;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.inputer.InputAdapter;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.inputer.InputFieldElement;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Account extends FMActivate {

    /**
     * Keys for the intent extras read in onCreate: the prefilled ID number, the prefilled
     * birthday, the mode flag and the remember-password label.
     */
    public static final String InputUserID = "PreInputUserID";
    public static final String InputUserBirthday = "PreInputUserBirthday";
    public static final String IsCreate = "is Create Account";
    public static final String RememberPWD = "Remember Password Message";
    /**
     * Label of the remember-password row (row 9) in the create form; onCreate sets it before
     * createData copies it into that row.
     */
    private String rememberPwdMessage;

    private ListView base;
    private InputAdapter myCustomAdapter;
    private ArrayList<InputFieldElement> inputFieldElements; // 輸入資料容器
    /**
     * True for registration and false for editing; it stays true when no extras arrive or the flag
     * is absent.
     */
    private boolean isCreate = true;
    private UserItem saveUserItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_create);

        Bundle extras = getIntent().getExtras();

        setFunctionTheme();

        // The label mentions biometrics only when the device can authenticate with strong
        // biometrics or a device credential; this is decided before the form data is built,
        // because createData copies the label into row 9.
        if (BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG
                        | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
            rememberPwdMessage = "記住我的密碼並開啟生物辨識(指紋/臉部辨識)功能";
        } else rememberPwdMessage = "記住我的密碼";

        if (extras == null) {
            inputFieldElements = createData("", "");
        } else {
            // When any extras are present, the caller's string replaces the label chosen above,
            // whatever the biometric check returned.
            rememberPwdMessage = getIntent().getStringExtra(RememberPWD);
            isCreate = getIntent().getBooleanExtra(IsCreate, true);

            if (isCreate) {
                // In create mode the ID number and birthday passed by the caller prefill rows 1
                // and 2, and the default password is derived from that ID.
                inputFieldElements = createData(getIntent().getStringExtra(InputUserID), getIntent().getStringExtra(InputUserBirthday));
            } else inputFieldElements = updateData();
        }

        this.base = findViewById(R.id.base);
        this.myCustomAdapter = new InputAdapter(this, R.layout.input_edit_cell, inputFieldElements);
        myCustomAdapter.initCustom(new int[]{
                R.mipmap.join_20_01,
                R.mipmap.join_20_02,
                R.mipmap.join_20_03,
                R.drawable.clear,
        }, new InputAdapter.ValueCallback() {
            @Override
            public void inputValueDidFinish(int position, String content) {
                // Each finished edit reported by the adapter is stored in the matching row, so
                // later steps read values from the list rather than from the views.
                inputFieldElements.get(position).setValue(content);
                if (position == 1)    //如果使用者輸入身分證字號
                {
                    // Row 6 is the create form's password row and follows the ID number's last
                    // four characters. For example, A123456789 (length 10) gives substring(6, 10)
                    // = 6789, while an ID of four characters or fewer is copied whole.
                    InputFieldElement f = inputFieldElements.get(6);
                    if (content.length() <= 4) {
                        f.setValue(content);
                    } else {
                        f.setValue(content.substring(content.length() - 4, content.length()));
                    }
                    // The stored value changes in every case; the visible cell, found by its
                    // Position-<index> tag, is refreshed directly only when it exists in the list
                    // view, since findViewWithTag returns null otherwise.
                    View editCellView = base.findViewWithTag("Position-" + 6);

                    if (editCellView != null) {
                        TextView textView = editCellView.findViewById(R.id.titleTextView);
                        NSLog(textView.getText().toString());
                        EditText inputEditText = editCellView.findViewById(R.id.inputEditText);
                        inputEditText.setText(f.getValue());
                    }
                }
            }
        }, new InputAdapter.EventCallback() {
            @Override
            public void buttonClick(int position) {
                // A button press on a row is routed to the birthday picker below.
                afterGetButtonEventBack(position);
            }
        });
        this.base.setAdapter(myCustomAdapter);
        this.base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        ImageButton createAccountButton = findViewById(R.id.createAccountButton);
        createAccountButton.setOnClickListener(this.createAccount);

        ImageButton clearButton = findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this.clearData);
    }

    private ArrayList<InputFieldElement> createData(String idNumber, String birthDay) {
        ArrayList<InputFieldElement> tempData = new ArrayList<>();

        tempData.add(new InputFieldElement("*姓名", "", "", 0, 0, 0, 10, 0, 0));
        tempData.add(new InputFieldElement("*身分證字號", idNumber, "", 0, 0, 1, 10, 0, 0));
        tempData.add(new InputFieldElement("*出生日期", birthDay, "", 1, 0, 1, 10, 1, 0));
        tempData.add(new InputFieldElement("*行動電話", "", "當您忘記密碼時，我們將透過簡訊將密碼傳送給您", 0, 0, 1, 10, 1, 0));
        tempData.add(new InputFieldElement("E-MAIL", "", "", 0, 1, 2, 30, 0, 0));
        tempData.add(new InputFieldElement());
        if (idNumber.length() <= 4) {
            tempData.add(new InputFieldElement("密碼", idNumber, "系統預設密碼為您的身分證字號後四碼", 0, 0, 0, 10, 0, 0));
        } else {
            tempData.add(new InputFieldElement("密碼", idNumber.substring(idNumber.length() - 4, idNumber.length()), "系統預設密碼為您的身分證字號後四碼", 0, 0, 0, 10, 0, 0));
        }
        tempData.add(new InputFieldElement("確認密碼", "", "", 0, 0, 2, 10, 0, 0));
        tempData.add(new InputFieldElement());
        tempData.add(new InputFieldElement(rememberPwdMessage, "true", "", 3, 0, 3, 10, 0, 0));
        tempData.add(new InputFieldElement());

        return tempData;
    }

    private ArrayList<InputFieldElement> updateData() {
        ArrayList<InputFieldElement> tempData = new ArrayList<>();

        tempData.add(new InputFieldElement("*姓名", Databall.Share().memberHelper.getLoginUserItem().getName(), "", 0, 0, 0, 10, 0, 0));
        tempData.add(new InputFieldElement("*身分證字號", Databall.Share().memberHelper.getLoginUserItem().getIdNumber(), "", 0, 0, 1, 10, 0, 1));
        tempData.add(new InputFieldElement("*出生日期", Databall.Share().memberHelper.getLoginUserItem().getBirthday(2), "", 1, 0, 1, 10, 1, 1));
        tempData.add(new InputFieldElement("*行動電話", Databall.Share().memberHelper.getLoginUserItem().getPhone(), "當您忘記密碼時，我們將透過簡訊將密碼傳送給您", 0, 0, 1, 10, 1, 0));
        tempData.add(new InputFieldElement("E-MAIL", Databall.Share().memberHelper.getLoginUserItem().getEmail(), "", 0, 1, 2, 30, 0, 0));
        tempData.add(new InputFieldElement());

        return tempData;
    }

    private View.OnClickListener clearData = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter keeps the list it was given, so that list is refilled: an empty form, or
            // the member's saved data when editing.
            inputFieldElements.clear();
            inputFieldElements.addAll(isCreate ? createData("", "") : updateData());
            myCustomAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Opens the InputHelper birthday dialog seeded with the row's current value. It then stores
     * only the returned birthdayTW string in that row and redraws the list; the other returned
     * parts are not used.
     */
    private void afterGetButtonEventBack(final int position) {
        final InputFieldElement i = inputFieldElements.get(position);

        InputHelper.getBirthdayTW(context, i.getValue(), new InputHelper.BirthdayTWCallback() {
            @Override
            public void inputCompletion(String birthday, String year, String month, String birthdayTW) {
                i.setValue(birthdayTW);
                myCustomAdapter.notifyDataSetChanged();
            }
        });
    }

    private View.OnClickListener createAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean success = true;
            // Text typed into on-screen cells of type 0 or 4 is first copied back into the rows,
            // because the required-field check and the request read only the stored values. A row
            // whose cell is not currently in the list view keeps its earlier value.
            for (int position = 0; position < inputFieldElements.size(); position++) {
                if (inputFieldElements.get(position).getType() == 0 || inputFieldElements.get(position).getType() == 4) {
                    NSLog(inputFieldElements.get(position).getTitle());
                    View editCellView = base.findViewWithTag("Position-" + position);

                    if (editCellView != null) {
                        EditText inputEditText = editCellView.findViewById(R.id.inputEditText);
                        inputFieldElements.get(position).setValue(inputEditText.getText().toString());
                    }
                }
            }

            // 檢查必填欄位是否為空
            for (InputFieldElement i : inputFieldElements) {
                // A row counts as required when getMust() is 0; the loop stops at the first empty
                // one, so only one alert is shown.
                if (i.getMust() == 0 && i.getValue().length() == 0) {
                    showAlertDialog("會員資訊", i.getTitle() + "是必填項目，請不要空白");
                    success = false;
                    break;
                }
            }


            if (isCreate) {
                // The password comparison uses rows 6 and 7, which exist only in the create form.
                // A mismatch returns after the alert, so no request is sent.
                if (success) {
                    // 密碼驗證是否相符
                    if (!inputFieldElements.get(6).getValue().equals(inputFieldElements.get(7).getValue())) {
                        showAlertDialog("", "密碼與驗證密碼不相同");
                        return;
                    }

                    createNewAccount();
                }
            } else {
                if (success) {
                    // Edit mode has no password rows, so it goes straight to the update request
                    // once the required rows are filled.
                    updateAccount();
                }
            }
        }
    };

    /**
     * Builds the registration request from rows 0 to 4 and row 6 plus the shared token, with type
     * fixed at 3. The cover stays up until MemberHelper calls back.
     */
    public void createNewAccount() {
        showCover();
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", inputFieldElements.get(0).getValue());
            // The ID number is upper-cased with the default locale before it is sent.
            obj.put("userid", inputFieldElements.get(1).getValue().toUpperCase(Locale.getDefault()));
            // The birthday row holds the display form set by the picker or the caller, and
            // DateHelper converts it into the ROC string the request uses.
            obj.put("birthdate", DateHelper.fromROCShowStringToRocString(inputFieldElements.get(2).getValue()));
            obj.put("mobile", inputFieldElements.get(3).getValue());
            obj.put("email", inputFieldElements.get(4).getValue());
            obj.put("password", inputFieldElements.get(6).getValue());

            obj.put("token", Databall.Share().getTokenString());
            obj.put("type", 3);

            Databall.Share().memberHelper.create(obj, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(final boolean isSuccessful, final String msg) {
                    // The reply is handled through runOnUiThread, so hiding the cover and showing
                    // dialogs happen on the main thread whichever thread DidFinish is called from.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            if (isSuccessful) {
                                // On success the member must log in again. Once the popup is
                                // answered, RESULT_OK is set for the caller and the screen returns
                                // to the menu; on failure the message is shown and the form stays
                                // open.
                                popupMessage("會員資訊", msg + "，請重新登入", "好的", null, new Callback() {
                                    @Override
                                    public void userSelect(boolean isOK) {
                                        setResult(RESULT_OK);
                                        backToMenu();
                                    }
                                });
                            } else {
                                showAlertDialog("會員資訊失敗", msg);
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same profile fields as createNewAccount, but through MemberHelper.edit. Because
     * the edit form has no password rows, the logged-in member's stored password is sent instead.
     */
    public void updateAccount() {
        showCover();
        try {
            JSONObject obj = new JSONObject();

            obj.put("name", inputFieldElements.get(0).getValue());
            obj.put("userid", inputFieldElements.get(1).getValue().toUpperCase(Locale.getDefault()));
            obj.put("birthdate", DateHelper.fromROCShowStringToRocString(inputFieldElements.get(2).getValue()));
            obj.put("mobile", inputFieldElements.get(3).getValue());
            obj.put("email", inputFieldElements.get(4).getValue());
            obj.put("password", Databall.Share().memberHelper.getLoginUserItem().getPwd());

            obj.put("token", Databall.Share().getTokenString());
            obj.put("type", 3);

            Databall.Share().memberHelper.edit(obj, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(final boolean isSuccessful, final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            // Success and failure both only show the returned message, and the
                            // screen stays open either way.
                            showAlertDialog("會員資訊", msg);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
