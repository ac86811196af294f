package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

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

    public interface ImageButtonCallback {
        void inputCompletion(ImageButton imageButton, String content);
    }

    public interface ImageButtonTwoInputCallback {
        void inputCompletion(ImageButton imageButton, String content1, String content2);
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

    /** Asks for up to maxLength characters; OK hands them on with the button that asked. */
    public static void inputText(Context context, ImageButton imageButton, String title, int maxLength, ImageButtonCallback callback) {
        getInstance().inputText(context, (Button) null, title, maxLength, (button, content) -> callback.inputCompletion(imageButton, content));
    }

    /** Asks for two lines, hinted hint1 and hint2, with the filters; inputType 1 hides what is typed, as for passwords. */
    public static void inputTwoDataDialog(Context context, ImageButton imageButton, int inputType, InputFilter[] filters,
                                          String hint1, String hint2, ImageButtonTwoInputCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText[] editTexts = new EditText[2];
        for (int i = 0; i < 2; i++) {
            editTexts[i] = new EditText(context);
            editTexts[i].setHint(i == 0 ? hint1 : hint2);
            editTexts[i].setFilters(filters);
            if (inputType == 1) editTexts[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            layout.addView(editTexts[i]);
        }
        new AlertDialog.Builder(context, R.style.AlertDialogStyle)
                .setView(layout)
                .setPositiveButton("確定", (dialog, which) -> callback.inputCompletion(imageButton,
                        editTexts[0].getText().toString(), editTexts[1].getText().toString()))
                .setNegativeButton("取消", null)
                .show();
    }

    /** The birthday picker opened on a ROC date yyyMMdd (today when empty). */
    public static void getBirthdayTW(Context context, String rocDate, BirthdayTWCallback callback) {
        Calendar calendar = Calendar.getInstance();
        if (rocDate != null && rocDate.length() > 0) {
            String date = DateHelper.fromROCToDCString(rocDate);
            calendar.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6)));
        }
        showBirthdayPicker(context, calendar, callback);
    }

    public static void getBirthdayTW(Context context, Button button, BirthdayTWCallback callback) {
        showBirthdayPicker(context, Calendar.getInstance(), callback);
    }

    private static void showBirthdayPicker(Context context, Calendar calendar, BirthdayTWCallback callback) {
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year, month + 1, dayOfMonth);
            callback.inputCompletion(birthday, String.valueOf(year - 1911), String.valueOf(month + 1),
                    DateHelper.toROCDateString(birthday));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
