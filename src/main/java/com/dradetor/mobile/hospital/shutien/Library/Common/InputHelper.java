package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.Button;
import android.widget.EditText;

import com.dradetor.mobile.hospital.shutien.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dialogs that ask for a line of text or a birthday.
 */
public class InputHelper {
    private static final InputHelper inputHelper = new InputHelper();

    public interface Callback {
        void inputCompletion(Button button, String content);
    }

    /**
     * birthday is yyyyMMdd, year and month are the ROC year and the month, and birthdayTW is the
     * ROC date yyyMMdd.
     */
    public interface BirthdayTWCallback {
        void inputCompletion(String birthday, String year, String month, String birthdayTW);
    }

    public static InputHelper getInstance() {
        return inputHelper;
    }

    /** Asks for up to maxLength characters; OK hands them on with the button that asked. */
    public void inputText(Context context, Button button, String title, int maxLength, Callback callback) {
        final EditText editText = new EditText(context);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("確定", (dialog, which) -> callback.inputCompletion(button, editText.getText().toString()))
                .setNegativeButton("取消", null)
                .show();
    }

    public static void getBirthdayTW(Context context, Button button, BirthdayTWCallback callback) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year, month + 1, dayOfMonth);
            callback.inputCompletion(birthday, String.valueOf(year - 1911), String.valueOf(month + 1),
                    DateHelper.toROCDateString(birthday));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
