/*
 * Collects an ID number and a birthday for one new default user into saveUserItem, then adds it to
 * the shared setupItem list. The ID field's watcher and the birthday picker callback write
 * straight into saveUserItem, so the add button checks only that object. On success the item is
 * appended, setupItem is saved and result code 1 is returned so Setup rebuilds its list; any other
 * outcome returns -1 and adds nothing. Each button first ends editing in the ID field.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Setup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Common.InputHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.R;

public class SetupAddNewDataInput extends FMActivate
{
    private Constant.InputFunctionType type;
    private UserItem saveUserItem;
    private ImageButton addNewUser_btm;
    private ImageButton clearData_btm;
    private Button birthday_btm;
    private TextView birthdayTextview;
    private EditText idEditText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_addnew);
        setFunctionTheme();
        // All input on this screen builds up in this one object, which addNewUser appends as it
        // stands. clearData replaces it with a new one.
        saveUserItem = new UserItem();

        addNewUser_btm = (ImageButton) findViewById(R.id.addNewUserButton);
        addNewUser_btm.setOnClickListener(addNewUser);

        clearData_btm = (ImageButton) findViewById(R.id.clearDataButton);
        clearData_btm.setOnClickListener(clearData);

        birthday_btm = (Button) findViewById(R.id.birthdayButton);
        birthday_btm.setOnClickListener(getBirthday);

        birthdayTextview = (TextView) findViewById(R.id.birthdayTextview);

        idEditText = (EditText) findViewById(R.id.idEditText);
        // Reads the field on every change and writes to whatever saveUserItem refers to at that
        // moment, so it keeps working after clearData swaps in a new item.
        idEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // An emptied field leaves no ID, so the add check refuses it.
                saveUserItem.setIdNumber(idEditText.getText().length() == 0 ? null : idEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Shows the returned birthdayCHString on both the button and the text view, and stores both
     * birthday forms in the item.
     */
    private View.OnClickListener getBirthday = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            clearIdEditTextFocus();
            InputHelper.getBirthdayTW(context, (Button) v, new InputHelper.BirthdayTWCallback()
            {
                @Override
                public void inputCompletion(String birthday, String year, String month, String birthdayCHString)
                {
                    Button btm = findViewById(R.id.birthdayButton);
                    btm.setText(birthdayCHString);

                    TextView tv = findViewById(R.id.birthdayTextview);
                    tv.setText(birthdayCHString);

                    saveUserItem.setBirthdayCH(birthdayCHString);
                    saveUserItem.setBirthday(birthday);
                }
            });
        }
    };

    /**
     * The item needs both a non-null ID and a non-null birthday, and must not already exist
     * according to isUserExist. A missing field or a duplicate both return -1 and close without a
     * message, and Setup then leaves its list unchanged.
     */
    private View.OnClickListener addNewUser = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            clearIdEditTextFocus();
            if (saveUserItem.getIdNumber() != null && saveUserItem.getBirthday() != null)
            {
                if (!Databall.Share().setupItem.isUserExist(saveUserItem))
                {
                    Databall.Share().setupItem.getUserItems().add(saveUserItem);
                    Databall.Share().setupItem.save();
                    setResult(1);
                    finish();
                    return;
                }
            }
            setResult(-1);
            finish();
        }
    };

    private View.OnClickListener clearData = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            clearIdEditTextFocus();
            // Replacing the item drops any birthday. setText("") below fires the watcher, which
            // leaves the new item without an ID.
            saveUserItem = new UserItem();
            birthday_btm.setText("");
            birthdayTextview.setText("");
            idEditText.setText("");
            idEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    };

    /**
     * Called before every button action so that a pending edit in the ID field is ended first.
     */
    private void clearIdEditTextFocus()
    {
        idEditText.clearFocus();
        idEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
