/*
 * Shows the logged-in member's name and a list of news items, and offers logout, account editing
 * and a password change. The password change runs as a chain. The change button starts either a
 * biometric prompt or a typed check of the old password, depending on a flag read once in
 * onCreate. Either check, when it passes, leads to inputNewPassword, which asks for the new
 * password twice and hands a matching pair to startChangePwd. startChangePwd posts the request and
 * shows the server's message. The news rows come from showDataList, which is loaded once in
 * onCreate and which the adapter indexes directly.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Common.InputHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItemNews;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.MemberHelper;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsList extends FMActivate {
    private ImageButton changePwdButton;

    private ListView base;

    /**
     * Filled once in onCreate from the member helper. The adapter's getView reads rows from this
     * field rather than from its own item list, so both must refer to the same list.
     */
    private ArrayList<UserItemNews> showDataList;

    private MyCustomAdapter myCustomAdapter;

    private BiometricManager manager;

    private BiometricPrompt biometricPrompt;

    private BiometricPrompt.PromptInfo prompt;

    /**
     * Assigned only in onCreate; the change-password button picks between the biometric path and
     * the typed-password path from this value on every tap.
     */
    private boolean isHaveBio = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.member_list);
        setFunctionTheme();

        base = (ListView)findViewById(R.id.base); // init ListView
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps only log the tapped position; nothing else happens.
                NSLog(String.valueOf(position));
            }
        });

        TextView memberNameTextView = (TextView)findViewById(R.id.memberNameTextView);
        memberNameTextView.setText(Databall.Share().memberHelper.getLoginUserItem().getName());
        isHaveBio = Databall.Share().memberHelper.isHaveBio(PushNewsList.this);

        ImageButton logoutButton = (ImageButton)findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Databall.Share().memberHelper.logout();
                // This result code tells the launching activity that the member logged out before
                // this screen closes.
                setResult(MemberHelper.MemberLoginOutSuccess);
                finish();

            }
        });
        ImageButton updateAccountButton = (ImageButton)findViewById(R.id.updateAccountButton);
        updateAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, Account.class);
                // The false value under Account.IsCreate is read by Account; its result comes back
                // through startFMActivityForResult.
                intent.putExtra(Account.IsCreate, false);
                startFMActivityForResult.launch(intent);

            }
        });
        changePwdButton = (ImageButton)findViewById(R.id.changePwdButton);
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isHaveBio) {
                    // The prompt and its callback are rebuilt on every tap, just before
                    // authenticate is called.
                    initBioCheck();
                    biometricPrompt.authenticate(prompt);
                } else {
                    inputOldPassword();
                }

            }
        });

        // News is loaded only here. reloadDate wraps this same list in a new adapter, so later
        // edits to showDataList appear only after it runs again.
        showDataList = Databall.Share().memberHelper.getNews();
        reloadDate();
    }


    /**
     * Builds a fresh adapter on each call rather than notifying the current one, so the list view
     * shows the current contents of showDataList.
     */
    public void reloadDate (){
        myCustomAdapter = new MyCustomAdapter(this, R.layout.member_news_cell,showDataList);
        base.setAdapter(myCustomAdapter);
    }

    /**
     * Asks for the current password with 10 passed as the length argument, then compares the
     * answer with the password stored on the logged-in user item. Only an exact, case-sensitive
     * match moves on to the new-password dialog; anything else shows an error popup and ends the
     * flow.
     */
    private void inputOldPassword() {
        InputHelper.inputText(context, changePwdButton, "請輸入原登入密碼", 10, new InputHelper.ImageButtonCallback() {
            @Override
            public void inputCompletion(ImageButton imageButton, String inputText) {
                if(inputText.equals(Databall.Share().memberHelper.getLoginUserItem().getPwd())) {
                    inputNewPassword();
                } else {
                    popupMessage("輸入錯誤", "原密碼輸入錯誤。", "確定", null, new Callback() {
                        @Override
                        public void userSelect(boolean isOk) {

                        }
                    });
                }
            }
        });
    }

    private void inputNewPassword()
    {
        InputFilter[] filterArray = new InputFilter[1];
        // One length filter of 10 characters is handed to the two-field dialog together with the
        // argument 1.
        filterArray[0] = new InputFilter.LengthFilter(10); //Filter to 10 characters
        InputHelper.inputTwoDataDialog(context, changePwdButton,1,filterArray, "新密碼", "再次輸入新密碼",
                new InputHelper.ImageButtonTwoInputCallback() {
                    @Override
                    public void inputCompletion(ImageButton imageButton, String inputText1, String inputText2) {
                        // The two entries must match exactly. For example, "abc" and "abc " differ
                        // by a trailing space and raise the mismatch alert instead of sending a
                        // request.
                        if(!inputText1.equals(inputText2)) {
                            showAlertDialog("輸入錯誤", "兩次輸入密碼不相同。");
                        } else {
                            startChangePwd(inputText1);
                        }
                    }
                });
    }

    public void initBioCheck() {
        prompt = new BiometricPrompt.PromptInfo.Builder().
                setTitle("指紋辨識").
                setSubtitle("請使用掃描器進行認證").
                setNegativeButtonText("取消認證").
                build();
        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(context),new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                NSLog(errorCode + " " + errString);
                // Unavailable hardware, the negative button, user cancellation and no enrolled
                // biometrics all fall back to the typed old-password check, so the change can
                // still go ahead without a fingerprint. Any other error code only shows a toast
                // and ends the flow.
                switch (errorCode) {
                    case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                    case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
                    case BiometricPrompt.ERROR_USER_CANCELED:
                    case BiometricPrompt.ERROR_NO_BIOMETRICS:
                        inputOldPassword();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "驗證失敗: Code=" + errorCode + ", " + errString, Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // A passed biometric check skips the old-password dialog and goes straight to
                // entering the new password.
                inputNewPassword();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                // A single rejected scan only shows a toast; BiometricPrompt keeps the dialog open
                // for further tries.
                Toast.makeText(getApplicationContext(), "驗證失敗", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the id number, getBirthday(1), the stored current password and the new password. The
     * cover shown first stays up until the callback hides it.
     */
    public void startChangePwd(String newPassword){
        showCover();
        try {
            JSONObject postData = new JSONObject();
            postData.put("userid", Databall.Share().memberHelper.getLoginUserItem().getIdNumber());
            postData.put("birthdate", Databall.Share().memberHelper.getLoginUserItem().getBirthday(1));
            postData.put("password",Databall.Share().memberHelper.getLoginUserItem().getPwd());
            postData.put("newpassword", newPassword);
            Databall.Share().memberHelper.changePassword(postData, new MemberHelper.MemberCallback() {
                @Override
                public void DidFinish(boolean success, String errormessage) {
                    // runOnUiThread moves the UI work onto the main thread, whatever thread the
                    // callback arrives on. The cover is hidden and the returned message is shown
                    // whether success is true or false.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            showAlertDialog("",errormessage);
                        }
                    });

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Binds each news item's message and date into a member_news_cell row.
     */
    public class MyCustomAdapter extends ArrayAdapter<UserItemNews> {
        public MyCustomAdapter(Context context, int layoutID, ArrayList<UserItemNews> listDataItem){
            super(context, layoutID, listDataItem);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater cellInflater = getLayoutInflater();
            // Rows are fetched by position from the outer showDataList rather than through
            // getItem. This gives the same item because that same list is passed to the
            // constructor.
            UserItemNews rowItem = showDataList.get(position);
            View cellView = cellInflater.inflate(R.layout.member_news_cell, parent,false);
            TextView memoTextView = (TextView)cellView.findViewById(R.id.memoTextView);
            memoTextView.setText(rowItem.getMessage());
            TextView dateTextView = (TextView)cellView.findViewById(R.id.dateTextView);
            dateTextView.setText(rowItem.getDate());
            return cellView;
        }
    }
}
