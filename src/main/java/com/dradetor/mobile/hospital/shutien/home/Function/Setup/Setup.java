/*
 * Lets the user view and edit the stored defaults held in the shared setupItem reached through
 * Databall.Share(). The list's first row opens SetupAddNewDataInput, each middle row shows one
 * saved user with a delete button, and the last row holds the protection password. The add screen
 * appends to the same setupItem and returns result code 1, and on that code this screen rebuilds
 * its adapter. Deleting and clearing change setupItem, save it and rebuild the adapter at once. A
 * typed password lives only in userInputPwd until returnSelectPage stores it upper-cased and
 * closes the screen; it warns first when users exist but no password is stored.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.SetupItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;

public class Setup extends FMActivate
{
    private ListView base;

    /**
     * Holds one of three states. It is "" when nothing is typed and no password is saved,
     * Constant.NO_Password_Input when a password is already saved and the field is locked, and
     * otherwise the newly typed text. Only the last is ever saved.
     */
    private String userInputPwd;
    private MyCustomAdapter myCustomAdapter;

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. The add screen returns 1 after adding a user and -1
     * otherwise, and -1 matches neither check, so the list is left as it is.
     */
    public ActivityResultLauncher<Intent> startFMActivityForResult =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result ->
                    {
                        if (result.getResultCode() == 1)
                        {
                            reloadMyCustomAdapter();
                        }
                        if (result.getResultCode() == Constant.Result_Finish)
                        {
                            backToMenu();
                        }
                    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);
        setFunctionTheme();

        // The item is loaded only once and then reused. Because of that, users appended by
        // SetupAddNewDataInput are seen here without loading again.
        if (Databall.Share().setupItem == null)
        {
            Databall.Share().setupItem = new SetupItem().load();
        }

        // A saved password is never shown; this marker stands for "a password is already set"
        userInputPwd = "";
        if (Databall.Share().setupItem.getUserPwd() != null && Databall.Share().setupItem.getUserPwd().length() > 0)
        {
            userInputPwd = Constant.NO_Password_Input;
        }

        base = (ListView) findViewById(R.id.base);
        // A row tap only logs its position. The buttons inside each cell do the actual work.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                NSLog(String.valueOf(position));
            }
        });

        ImageButton retBtn = (ImageButton) findViewById(R.id.retBtn);
        retBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                returnSelectPage();
            }
        });

        // The confirm and back buttons both go through returnSelectPage, so either one saves a
        // newly typed password before closing.
        ImageButton sureButton = (ImageButton) findViewById(R.id.sureButton);
        sureButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                returnSelectPage();
            }
        });

        ImageButton clearButton = (ImageButton) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                askCleanItem();
            }
        });

        reloadMyCustomAdapter();
    }

    /**
     * Builds a new adapter each time instead of notifying the old one. The array's entries are all
     * null and only set the row count, because getView reads setupItem directly. Example: with 2
     * users the array has 4 entries, giving row 0 add, rows 1–2 users 0–1, and row 3 password.
     */
    public void reloadMyCustomAdapter()
    {
        // One row per user, plus the add row and the password row
        myCustomAdapter = new MyCustomAdapter(this, R.layout.setup_add_cell, new String[Databall.Share().setupItem.getUserItems().size() + 1 + 1]);
        base.setAdapter(myCustomAdapter);
    }

    public class MyCustomAdapter extends ArrayAdapter<String>
    {
        public MyCustomAdapter(@NonNull Context context, int resource, String[] strings)
        {
            super(context, resource, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = getLayoutInflater();

            if (position == 0)
            {
                convertView = inflater.inflate(R.layout.setup_add_cell, parent, false);
                convertView = setToAddCell(convertView, position);
            }
            else if (position == Databall.Share().setupItem.getUserItems().size() + 1)
            {
                convertView = inflater.inflate(R.layout.setup_pwd_cell, parent, false);
                convertView = setToPasswordCell(convertView, position);
            }
            else
            {
                convertView = inflater.inflate(R.layout.setup_show_cell, parent, false);

                ArrayList<UserItem> userItems = Databall.Share().setupItem.getUserItems();
                // Steps past the add row so that position indexes the user list. Example: row 2
                // becomes user index 1. The delete tag stores this shifted value.
                position = position - 1;
                UserItem userItem = userItems.get(position);
                TextView idTextView = (TextView) convertView.findViewById(R.id.idTextView);
                idTextView.setText(userItem.toHideUserIDString());

                final ImageButton delButton = (ImageButton) convertView.findViewById(R.id.delButton);

                // askDeleteUserItem takes this user-list index, not the list row index.
                delButton.setTag(position);
                delButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int position = Integer.parseInt(delButton.getTag().toString());
                        askDeleteUserItem(position);
                    }
                });
            }

            return convertView;
        }

        private View setToAddCell(View cell, int position)
        {
            ImageButton addButton = (ImageButton) cell.findViewById(R.id.addButton);
            addButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(Setup.this, SetupAddNewDataInput.class);
                    startFMActivityForResult.launch(intent);
                }
            });

            return cell;
        }

        private View setToPasswordCell(View cell, int position)
        {
            EditText pwdET = (EditText) cell.findViewById(R.id.pwdEditText);
            pwdET.setTag(position);
            // The placeholder text is set before the watcher is attached below. If the watcher
            // were added first, this setText would replace the marker in userInputPwd with the
            // placeholder, and returnSelectPage would then save it as the password.
            if (userInputPwd.equals(Constant.NO_Password_Input))
            {
                pwdET.setText("xxxx");
            }
            else
            {
                pwdET.setText(userInputPwd);
            }

            // When a password is already saved, focusing the field shows a toast and drops focus
            // so the placeholder can't be edited. Only askCleanItem, which resets userInputPwd to
            // "", unlocks it.
            pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        if (userInputPwd.equals(Constant.NO_Password_Input))
                        {
                            Toast.makeText(context, "已設定個資防護密碼，若要更改請\"清除資料\"", Toast.LENGTH_SHORT).show();
                            pwdET.clearFocus();
                            pwdET.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        }
                    }
                }
            });
            pwdET.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Clearing the field clears userInputPwd, so no password is saved, and shows a
                    // prompt.
                    if (pwdET.getText().toString().length() > 0)
                    {
                        userInputPwd = pwdET.getText().toString();
                    }
                    else
                    {
                        userInputPwd = "";
                        Toast.makeText(context, "請輸入個資防護密碼", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });

            // Sends the done editor action to the password field.
            Button hideMe = (Button) cell.findViewById(R.id.hideMe);
            hideMe.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pwdET.onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
            });

            return cell;
        }
    }

    /**
     * Shows the user's hidden ID string in the dialog. Confirming removes that entry, saves and
     * rebuilds the list; cancelling changes nothing.
     */
    private void askDeleteUserItem(int position)
    {
        UserItem userItem = Databall.Share().setupItem.getUserItems().get(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("刪除預設使用者");
        builder.setMessage("請問是否確定刪除預設使用者為" + userItem.toHideUserIDString() + "的資訊?");
        builder.setPositiveButton("確定刪除", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Databall.Share().setupItem.getUserItems().remove(position);
                Databall.Share().setupItem.save();
                reloadMyCustomAdapter();
            }
        });
        builder.setNegativeButton("取消刪除", null);
        builder.show();
    }

    /**
     * Empties the user list and the stored password, then saves. Resetting userInputPwd to ""
     * makes the rebuilt password cell empty and editable.
     */
    private void askCleanItem()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle("清除");
        builder.setMessage("請問是否確定清除所有預設資訊?");
        builder.setPositiveButton("確定清除", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                userInputPwd = "";
                Databall.Share().setupItem.getUserItems().clear();
                Databall.Share().setupItem.setUserPwd(null);
                Databall.Share().setupItem.save();
                reloadMyCustomAdapter();
            }
        });
        builder.setNegativeButton("取消清除", null);
        builder.show();
    }

    /**
     * Saves only a newly typed password. Example: typed "ab12" is stored as "AB12", while "" or
     * the marker leaves the stored password unchanged.
     */
    private void returnSelectPage()
    {
        if (userInputPwd.length() > 0 && !userInputPwd.equals(Constant.NO_Password_Input))
        {
            Databall.Share().setupItem.setUserPwd(userInputPwd.toUpperCase());
            Databall.Share().setupItem.save();
        }

        // Warns only when no password is stored and at least one user exists. The neutral button
        // closes the screen; the negative button keeps it open so a password can be typed. With no
        // users the screen closes at once.
        if (Databall.Share().setupItem.getUserPwd() == null && Databall.Share().setupItem.getUserItems().size() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
            builder.setTitle("離開？");
            builder.setMessage("設定密碼將減少被盜用掛號資訊的可能，請記得再回來設定密碼！！");
            builder.setNeutralButton("我不設定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                }
            });
            builder.setNegativeButton("我要設定驗證密碼", null);
            builder.show();
        }
        else
        {
            finish();
        }
    }
}
