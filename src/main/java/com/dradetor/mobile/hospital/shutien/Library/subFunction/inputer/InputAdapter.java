/*
 * Renders a list of InputFieldElement rows as form cells: getView picks a layout by each element's
 * type code, and one of four builders fills titles, placeholders, values and backgrounds from the
 * element. initCustom must run before any row is drawn, because every builder indexes the
 * background array and the listeners call the callbacks without null checks. Text edits and check
 * toggles go back through ValueCallback with the row position, and button taps go through
 * EventCallback.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction.inputer;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradetor.mobile.hospital.shutien.R;

import java.util.ArrayList;

public class InputAdapter extends ArrayAdapter<InputFieldElement> {

    /**
     * Kept here as well as handed to the superclass; getView reads rows from this reference by
     * position.
     */
    private ArrayList<InputFieldElement>  inputFieldElements;
    /**
     * Drawable resource ids indexed by each element's shape; an out-of-range shape throws
     * ArrayIndexOutOfBoundsException, so default-constructed elements (shape 3) need at least four
     * ids.
     */
    private int [] backgroundDrawable;
    public InputAdapter(@NonNull Context context, int resource, ArrayList<InputFieldElement> inputFieldElements) {
        super(context, resource, inputFieldElements);
        this.inputFieldElements = inputFieldElements;
    }

    public interface ValueCallback {
        void inputValueDidFinish(int index, String value);
    }
    public interface EventCallback{
        void buttonClick(int index);
    }
    private ValueCallback valueCallback;
    private EventCallback eventCallback;

    /**
     * Call after construction and before the list is displayed, otherwise the builders hit a null
     * array.
     */
    public void initCustom(int [] images, ValueCallback valueCallback, EventCallback eventCallback){
        backgroundDrawable = images;
        this.eventCallback = eventCallback;
        this.valueCallback = valueCallback;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView;
        InputFieldElement data = inputFieldElements.get(position);
        // Types 0 and 4 share the edit builder, which tells them apart only when choosing the
        // input type; any other code gets a bare memo layout with no title, background or tag.
        switch (data.getType()){
            case 1 : //按鈕型
                itemView =  createButtonCell(parent, inflater, data, position);
                break;
            case 2 : //框框型
                itemView =  createMemoCell(parent, inflater, data, position);
                break;
            case 3 : //選框型
                itemView =  createCheckCell(parent, inflater, data, position);
                break;

            case 4 : //密碼框型 (password type)
            case 0 : // 編輯型
                itemView =  createEditCell(parent, inflater, data, position);
                break;

            default:
                itemView =  inflater.inflate(R.layout.input_memo_cell, parent, false);
                break;
        }
        return itemView;
    }


    private View createEditCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement data, int position){
        View itemView = inflater.inflate(R.layout.input_edit_cell, parent, false);
        // This tag is the String "Position-N" (e.g. "Position-2"), while the other builders tag
        // with the Integer position, so code that finds rows by tag must handle both forms.
        itemView.setTag(String.format("Position-%d", position));

        ConstraintLayout background = (ConstraintLayout)itemView.findViewById(R.id.inputConstraintLayout);
        background.setBackgroundResource(backgroundDrawable[data.getShape()]);


        TextView title = itemView.findViewById(R.id.titleTextView);
        title.setTextSize(40);
        title.setText(data.getTitle());
        title.setBackgroundResource(backgroundDrawable[data.getShape()]);


        TextView placeholder = itemView.findViewById(R.id.memoTextView);
        placeholder.setTextSize(12);
        placeholder.setText(data.getPlaceholder());

        EditText inputEditText = itemView.findViewById(R.id.inputEditText);
        // Read-only only removes focusability; the text is still set and the watcher still
        // attached.
        if(data.getReadOnly() == 1){
            inputEditText.setFocusable(false);
        }
        inputEditText.clearFocus();
        inputEditText.setText(data.getValue());
        // Replaces any existing filters; with the default maxLen of Integer.MAX_VALUE there is in
        // effect no length limit.
        inputEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(data.getMaxLen())});

        // The keyboard code wins over the type: a type 4 field with keyboard 1 gets
        // TYPE_CLASS_NUMBER with no password variation, so masking applies only when keyboard is
        // outside 1 to 3.
        switch (data.getKeyboard()){
            case 1:
                inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 3:
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                if(data.getType() == 4){
                    inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }else {
                    inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                break;
        }
        // The watcher is added after setText, so filling in the stored value fires no callback;
        // each later change reports the full current text with the row position.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The element itself is not updated here, so the caller must copy the value into
                // its model or it is gone when the row is rebuilt from the element.
                valueCallback.inputValueDidFinish(position, inputEditText.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return itemView;
    }

    private View createButtonCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement data, int position){
        View itemView = inflater.inflate(R.layout.input_button_cell, parent, false);
        itemView.setTag(position);
        ConstraintLayout background = (ConstraintLayout)itemView.findViewById(R.id.inputConstraintLayout);
        background.setBackgroundResource(backgroundDrawable[data.getShape()]);

        TextView title = itemView.findViewById(R.id.titleTextView);
        title.setTextSize(40);
        title.setText(data.getTitle());
        title.setBackgroundResource(backgroundDrawable[data.getShape()]);

        TextView answerTextview = itemView.findViewById(R.id.answerTextview);
        answerTextview.setText(data.getValue());

        TextView placeholder = itemView.findViewById(R.id.memoTextView);
        placeholder.setTextSize(12);
        placeholder.setText(data.getPlaceholder());

        Button button = itemView.findViewById(R.id.inputButton);
        // Read-only buttons get no click listener, so taps on them never reach eventCallback.
        if(data.getReadOnly() == 0){
           button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  eventCallback.buttonClick(position);
               }
           });
        }
        return itemView;
    }

    private View createMemoCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement data, int position){
        View itemView = inflater.inflate(R.layout.input_memo_cell, parent, false);
        itemView.setTag(position);

        ConstraintLayout background = (ConstraintLayout)itemView.findViewById(R.id.inputConstraintLayout);
        background.setBackgroundResource(backgroundDrawable[data.getShape()]);
        // Memo cells show only the title, in the memo text view, and ignore value and placeholder.
        TextView title = itemView.findViewById(R.id.memoTextView);
        title.setTextSize(40);
        title.setText(data.getTitle());
        return itemView;
    }

    private View createCheckCell(ViewGroup parent, LayoutInflater inflater, InputFieldElement data, int position){
        View itemView = inflater.inflate(R.layout.input_check_cell, parent, false);
        itemView.setTag(position);
        ConstraintLayout background = (ConstraintLayout)itemView.findViewById(R.id.inputConstraintLayout);
        background.setBackgroundResource(backgroundDrawable[data.getShape()]);

        TextView titleTextView = itemView.findViewById(R.id.memoTextView);
        titleTextView.setText(data.getTitle());

        final ImageButton checkBox = itemView.findViewById(R.id.checkImageButton);
        // Selected only when value is exactly "true"; any other text, including the default empty
        // string, shows unchecked, and a null value would throw here.
        checkBox.setSelected(data.getValue().equals("true"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles both the view and the element's value before reporting, so the model
                // stays in step with the checkbox without help from the caller.
                if(checkBox.isSelected()){
                    checkBox.setSelected(false);
                    data.setValue("false");
                }else{
                    checkBox.setSelected(true);
                    data.setValue("true");
                }
                InputAdapter.this.valueCallback.inputValueDidFinish(position, data.getValue());
            }
        });

        // The listener set above is removed again for read-only rows, leaving the box showing its
        // value but not reacting to taps.
        if(data.getReadOnly() == 1){
           checkBox.setFocusable(false);
           checkBox.setOnClickListener(null);
        }

        return itemView;
    }
}
