/*
 * Shows one questionnaire as a scrollable list, lets the user answer it, keeps computed totals up
 * to date and uploads the answers. onCreate looks up the questionnaire header and its content
 * items from the shared Databall data using two intent extras. prepareAllQuestionaireInfo then
 * flattens the items into ShowCellInfo rows (createShowList) and hands them to
 * AnswerResponderAdapter, whose getView picks a row builder by each row's section number. Row
 * builders write user input straight back into the ContentDataItem objects held in contents, and
 * choice rows call countType3 to refresh totals before redrawing. The footer row validates with
 * checkOutInput and, when everything is filled, serializes contents to JSON and uploads it.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.Answer;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.ContentDataItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.Option;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.ShowCellInfo;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.TitleDataItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetDatas;
import com.dradetor.mobile.hospital.shutien.R;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerResponder extends FMActivate {
    /**
     * Intent extra key whose int value is a position in the questionnaire list returned by
     * getQuestionaireDataList.
     */
    public static final String Questionaire_Title_Index = "Questionaire Title Name Index";
    /**
     * Intent extra key whose string value names the questionnaire content to load through
     * getQuestionaire.
     */
    public static final String Questionaire_file_Name = "Questionaire File Name";
    /**
     * Kept so anonymous listeners and dialogs can reach the activity without writing
     * AnswerResponder.this.
     */
    final Context context = this;
    /**
     * Questionnaire header: supplies the title, the optional popup message, the file name used for
     * image folders and the upload fields.
     */
    private TitleDataItem questionaire;
    /**
     * The questionnaire items in display order; every answer the user gives is stored back into
     * these objects, and this list is what gets serialized on upload.
     */
    private ArrayList<ContentDataItem> contents;
    /**
     * Flat list of rows the ListView shows; one content item can produce several rows, and each
     * row's index points back into contents.
     */
    private ArrayList<ShowCellInfo> showCells;
    private ListView base;
    private AnswerResponderAdapter responderAdapter;
    /**
     * Positions in contents of the type 3 items, whose values are totals computed by countType3;
     * rebuilt by createShowList.
     */
    private ArrayList<Integer> type3CountIndexList;
    /**
     * Display width in pixels, used by createType2Row to scale images to full width.
     */
    private int screenWidth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 消掉標題列
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.q_responder);

        setFunctionTheme();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Both lookups assume the extras were put by the launching screen; a missing index extra
        // reads as 0 and picks the first questionnaire.
        questionaire = Databall.Share().getDatas.getQuestionaireDataList().get(bundle.getInt(Questionaire_Title_Index));
        contents = Databall.Share().getDatas.getQuestionaire(bundle.getString(Questionaire_file_Name));
        showCells = new ArrayList<>();
        type3CountIndexList = new ArrayList<>();
        base = (ListView) findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Databall.Share().nslog(String.format("click %d", position));
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be read before the adapter is set, because image rows use it to compute their
        // height.
        screenWidth = dm.widthPixels;
        // The popup is shown before the list is built, so it appears on top of the questionnaire
        // when the screen opens.
        checkPopupMessage();

        prepareAllQuestionaireInfo();
    }

    /**
     * Rebuilds the whole screen from the current contents list; called at start and again by the
     * footer's reload button, which therefore redraws the in-memory answers rather than fetching
     * them anew.
     */
    public void prepareAllQuestionaireInfo() {
        showCells.clear();
        ((TextView) findViewById(R.id.qtitleInfo)).setText(questionaire.toTitle());

        // For each item that carries a saved values array, each entry is fed into setValuesMap, so
        // the multi-choice rows (section 45), which read selection through checkValues, see those
        // saved choices.
        for (ContentDataItem item : contents) {
            if (item.getValues() != null) {
                for (int i : item.getValues()) {
                    item.setValuesMap(i);
                }
            }
        }
        createShowList();

        // A new adapter is created on every rebuild so it is bound to the freshly filled
        // showCells.
        responderAdapter = new AnswerResponderAdapter(this, R.layout.q_type_01_cell, showCells);

        base.setAdapter(responderAdapter);
    }



    private void checkPopupMessage() {
        if (questionaire.getMessage() != null) {
            // Only messages longer than four characters get a dialog; null, empty or very short
            // messages are ignored.
            if (questionaire.getMessage().length() > 4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // 设置对话框标题
                builder.setTitle("");
                // 设置消息
                builder.setMessage(questionaire.getMessage());
                // 设置显示的内容
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    // The button only dismisses the dialog; nothing else depends on it.
                    public void onClick(DialogInterface dialog, int what) {
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Shows a computed total: the text set by countType3, or a fixed placeholder while value_Text
     * is null or empty, which is the case until every summed answer is given.
     */
    private View createType3Row(ContentDataItem item, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_3_cell, parent, false);
        TextView memoTV = (TextView) rowView.findViewById(R.id.contentTV);
        memoTV.setText(item.getValue_Text() != null && item.getValue_Text().length() > 0 ? item.getValue_Text() : "暫無評估結果");
        return rowView;
    }

    /**
     * Header row above each type 4 question; String.valueOf shows the text "null" when the memo is
     * missing.
     */
    private View createType4Row(ContentDataItem item, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_4_memo_cell, parent, false);
        TextView memoTV = (TextView) rowView.findViewById(R.id.contentTV);
        memoTV.setText(String.valueOf(item.getMemo()));


        return rowView;
    }

    /**
     * Free-text answer row (type 4, action 1): the field is prefilled from value_Text and every
     * edit is copied back into the content item.
     */
    private View createType41Row(final ContentDataItem content, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_4_input_text_cell, parent, false);
        final EditText memoTV = (EditText) rowView.findViewById(R.id.inputTextView);
        if(content.getValue_Text() != null){
            memoTV.setText(content.getValue_Text());
        }
        // The watcher is added after the prefill, so restoring the saved text does not fire a
        // write-back.
        memoTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writing on every change keeps contents current even though the row view is
                // thrown away and rebuilt whenever the list redraws.
                content.setValue_Text(memoTV.getText().toString());
            }
        });


        return rowView;
    }

    /**
     * Date answer row (type 4, action 2): the button shows the stored date text and opens a picker
     * that writes a new date back.
     */
    private View createType42Row(final ContentDataItem content, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_4_input_date_cell, parent, false);
        final Button memoTV = (Button) rowView.findViewById(R.id.inputDateButton);
        if(content.getValue_Text() != null){
            memoTV.setText(content.getValue_Text());
        }
        memoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                // The picker opens on the stored date when it parses as yyyy/MM/dd; if parsing
                // fails or nothing is stored, the calendar stays at the current day.
                if(content.getValue_Text() != null){
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
                    try {
                        c.setTime(simpleDateFormat.parse(content.getValue_Text()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months start at 0, hence the +1; for example month index 0
                        // and day 5 give the text ending in /01/05, the same yyyy/MM/dd form the
                        // parser above expects.
                        String dateString = String.format(Locale.TAIWAN, "%04d/%02d/%02d", year, month+1,day);
                        content.setValue_Text(dateString);
                        memoTV.setText(dateString);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).show();
            }
        });



        return rowView;
    }

    /**
     * Numeric answer row (type 4, action 3); behaves like the free-text row but asks for a
     * phone-style keypad.
     */
    private View createType43Row(final ContentDataItem content, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_4_input_number_cell, parent, false);
        final EditText memoTV = (EditText) rowView.findViewById(R.id.inputNumberView);
        // setRawInputType changes the keyboard shown without changing how the text is stored, so
        // the value is still kept as plain text in value_Text.
        memoTV.setRawInputType(InputType.TYPE_CLASS_PHONE);
        if(content.getValue_Text() != null){
            memoTV.setText(content.getValue_Text());
        }
        memoTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content.setValue_Text(memoTV.getText().toString());
            }
        });


        return rowView;
    }


    /**
     * One option of a single-choice question (type 4, action 4); createShowList makes one such row
     * per option, with tag equal to that option's index.
     */
    private View createType44Row(final ContentDataItem content, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_4_radio_cell, parent, false);
        // Tags are 1-based option indexes, so tag 1 maps to options[0].
        final Option option = content.getOptions()[showCellInfo.getTag() - 1];

        final ImageView backgroundView = (ImageView) rowView.findViewById(R.id.backgroundView);
        // Alternating backgrounds by tag parity stripe the options of one question.
        if (showCellInfo.getTag() % 2 == 0) {
            backgroundView.setBackgroundResource(R.mipmap.questionnaire_06_02);
        } else {
            backgroundView.setBackgroundResource(R.mipmap.questionnaire_06_03);
        }

        TextView memoTV = (TextView) rowView.findViewById(R.id.contentTV);
        memoTV.setText(option.getCaption());
        final ImageView contentImage = (ImageView) rowView.findViewById(R.id.contentImage);
        // The option shows as chosen when the item's single value equals this option's index;
        // value -1 means nothing is chosen yet.
        contentImage.setSelected(content.getValue() == option.getIndex());
        ImageButton selectMe = (ImageButton) rowView.findViewById(R.id.selectMe);
        selectMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing only sets the new value; the notifyDataSetChanged below redraws every
                // option row, which clears the mark on the previously chosen one.
                contentImage.setSelected(true);
                content.setValue(option.getIndex());

                // Totals are recomputed before the redraw so type 3 rows show the new sum on the
                // same refresh.
                countType3();
                responderAdapter.notifyDataSetChanged();
            }
        });


        return rowView;
    }

    /**
     * One option of a multiple-choice question (type 4, action 5); clicking toggles this option in
     * the item's selection.
     */
    private View createType45Row(final ContentDataItem content, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView;
        rowView = layoutInflater.inflate(R.layout.q_type_4_radio_cell, parent, false);
        final Option option = content.getOptions()[showCellInfo.getTag() - 1];

        final ImageView backgroundView = (ImageView) rowView.findViewById(R.id.backgroundView);
        if (showCellInfo.getTag() % 2 == 0) {
            backgroundView.setBackgroundResource(R.mipmap.questionnaire_06_02);
        } else {
            backgroundView.setBackgroundResource(R.mipmap.questionnaire_06_03);
        }
        TextView memoTV = (TextView) rowView.findViewById(R.id.contentTV);
        memoTV.setText(option.getCaption());

        final ImageView contentImage = (ImageView) rowView.findViewById(R.id.contentImage);
        // Selection state comes from the item's value map, which prepareAllQuestionaireInfo fills
        // from the saved values array.
        contentImage.setSelected(content.checkValues(option.getIndex()));
        ImageButton selectMe = (ImageButton) rowView.findViewById(R.id.selectMe);
        selectMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image's current selected state decides whether the click removes or adds
                // this option.
                if(contentImage.isSelected()){
                    content.delValues(option.getIndex());
                } else {
                    content.setValuesMap(option.getIndex());
                }
                // Copies the map back into the values array, which Gson serializes on upload and
                // which prepareAllQuestionaireInfo reads on rebuild; without it the toggle would
                // live only in the map.
                content.setValues(content.getAllValuesArray());
                countType3();
                responderAdapter.notifyDataSetChanged();
            }
        });


        return rowView;
    }

    /**
     * Footer row holding the submit and reload buttons; it is always the last row in showCells.
     */
    private View createType5Row(ContentDataItem item, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
        View rowView = layoutInflater.inflate(R.layout.q_type_5_cell, parent, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks all type 4 answers; -1 means everything is filled and the answers can be
                // sent.
                int checkResultIndex = checkOutInput();
                if(checkResultIndex == -1){
                    prepareDataAndUpload();
                } else {
                    Databall.Share().nslog(String.format("Go cell at %d", checkResultIndex));
                    popupMessage("注意！！", "尚未填寫完成，請在檢查看看。", "好的，我瞭解了", null, new Callback() {
                        @Override
                        public void userSelect(boolean OKButtonClick) {
                            // After the user closes the notice, the list scrolls to the list row
                            // found by checkOutInput, which is the header row of the first
                            // unanswered question.
                            base.smoothScrollToPosition(checkResultIndex);
                        }
                    });

                }

            }
        };
        ImageButton sureButton = (ImageButton) rowView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(listener);

        ImageButton reloadButton = (ImageButton) rowView.findViewById(R.id.reloadButton);
        // The reload button's image is set here in code on top of the q_type_5_cell layout.
        reloadButton.setBackgroundResource(R.drawable.questionnaire_10_00);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Databall.Share().nslog("reload saved Question data");
                prepareAllQuestionaireInfo();
            }
        });

        return rowView;
    }

    /**
     * Builds the upload body: CASENO from the questionnaire memo, memo from its file name, and
     * message holding the whole contents list as a JSON string, answers included.
     */
    private void prepareDataAndUpload() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CASENO", questionaire.getMemo());
            jsonObject.put("memo", questionaire.getFileName());
            Gson gson = new Gson();
            String contentDataString = gson.toJson(contents);
            jsonObject.put("message", contentDataString);
            // The cover is shown just before the request and hidden in the callback, whatever the
            // result code.
            showCover();
            Databall.Share().getDatas.uploadData(context, jsonObject, new GetDatas.UploadCallback() {
                @Override
                public void getDataDidFinish(final int code, final String messageString, FHCReturnItem item) {
                    // The callback is switched onto the UI thread before it touches the cover or
                    // opens dialogs.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideCover();
                            // Code 0 means success: the user sees the server message and returns
                            // to the menu; any other code keeps the user on the questionnaire with
                            // an alert showing the message.
                            if (code == 0) {
                                popupMessage("上載完成", messageString, "確定", null, new Callback() {
                                    @Override
                                    public void userSelect(boolean okAction) {
                                        backToMenu();
                                    }
                                });
                            } else {
                                showAlertDialog("注意！！", messageString);
                            }
                        }
                    });


                }
            });



        } catch (JSONException e) {
            // A JSON error is only logged; since it happens before showCover, no cover is left on
            // screen.
            e.printStackTrace();
        }
    }

    // Returns -1 when every input is filled, otherwise the list row of the first unfilled item (-2 if not shown)
    private int checkOutInput(){
        // fillCount tracks the position in contents, resultIndex the first unfilled position, and
        // cellIndex the matching row in showCells.
        int resultIndex = -1, cellIndex=0, fillCount = 0;
        boolean hasFillComplete = true;
        for(ContentDataItem item : contents){
            // Only type 4 items are answers; titles, images and totals never block submission.
            switch (item.getType()){
                case 4 :
                    boolean valueCheck = true;
                    // Actions 1 to 3 (text, date, number) need non-empty text, action 4 needs a
                    // chosen value other than -1, and action 5 needs at least one selected option;
                    // other actions are not checked.
                    switch (item.getAction()){
                        case 1:
                        case 2:
                        case 3:
                            if(item.getValue_Text() == null || item.getValue_Text().length() == 0){
                                hasFillComplete = false;
                                valueCheck = false;
                            }
                            break;
                        case 4:
                            if(item.getValue() == -1){
                                hasFillComplete = false;
                                valueCheck = false;
                            }
                            break;
                        case 5:
                            if(item.getAllValues().size() == 0){
                                hasFillComplete = false;
                                valueCheck = false;
                            }
                            break;
                    }
                    if(!valueCheck){
                        resultIndex = fillCount;
                    }
                    break;
            }

            // Stops at the first unfilled question, so resultIndex names the earliest one.
            if(!hasFillComplete){
                break;
            }
            fillCount++;
        }

        if(hasFillComplete){
            return -1;
        } else {
            // Converts the contents position into a list row by finding the first row with that
            // index; since createShowList adds a question's header row before its input rows, the
            // header row is the one found. For example, contents [title, unanswered text question]
            // give resultIndex 1 and rows [title, header, input], so 1 is returned.
            for(ShowCellInfo showCellInfo : showCells){
                if(showCellInfo.getIndex() == resultIndex){
                    return cellIndex;
                }
                cellIndex++;
            }
            return -2;
        }

    }

    /**
     * Recomputes each type 3 item from the items listed in its getSum array, which are positions
     * in contents.
     */
    public void countType3(){
        Databall.Share().nslog(String.valueOf(type3CountIndexList.size()));
        // Totals are worked out in content order, so a total that sums another total sees that
        // total's value from this pass only if it comes later in the list.
        for(int c : type3CountIndexList){
            ContentDataItem countItem = contents.get(c);
            int countNumber = 0;
            boolean finishAll = true;
            for(int i : countItem.getSum()){
                ContentDataItem sumItem = contents.get(i);
                // An action 4 entry adds one value: a type 3 entry (another total) adds its stored
                // value directly, and any other entry adds the score of its chosen option, found
                // at options[value - 1].
                if(sumItem.getAction() == 4){
                    // Any unanswered entry stops this total; the item then keeps whatever value
                    // and text it had before.
                    if(sumItem.getValue() == -1){
                        finishAll = false;
                        break;
                    } else {
                        if(sumItem.getType() == 3){
                            countNumber += sumItem.getValue();
                        } else {
                            countNumber += sumItem.getOptions()[sumItem.getValue()-1].getValue();
                            if(sumItem.getValue() == 0){
                                finishAll = false;
                            }
                        }
                    }
                } else {
                    // Entries with other actions are treated as multiple choice and add the score
                    // of every selected option; with none selected the total is left unfinished.
                    if(sumItem.getValuesCount() == 0){
                        finishAll = false;
                        break;
                    } else {
                        for(int cur : sumItem.getAllValues()){
                            countNumber += sumItem.getOptions()[cur-1].getValue();
                            if(sumItem.getValue() == 0){
                                finishAll = false;
                            }
                        }
                    }
                }

            }
            // Only a total whose every summed entry is answered is updated.
            if(finishAll){
                countItem.setValue(countNumber);
                if(countItem.getAnswers() == null){
                    // Without answer bands the text is the memo followed by the number; for
                    // example memo "總分：" and a sum of 7 give "總分：7".
                    countItem.setValue_Text(String.format(Locale.getDefault(), "%s%d", countItem.getMemo(), countItem.getValue()));
                } else {


                    // With bands, the text becomes the command of each band whose min to max
                    // range, both ends included, holds the total; if several match the last one
                    // wins, and if none match the previous text stays.
                    for(Answer answer : countItem.getAnswers()){
                        if(countItem.getValue() >= answer.getMin()&& countItem.getValue() <= answer.getMax()){
                            countItem.setValue_Text(answer.getCommand());
                        }
                    }
                }
            }
        }
    }



    /**
     * Decodes an image file with reduced memory options; returns null when the path is null, and
     * BitmapFactory also returns null when the file cannot be decoded.
     */
    public Bitmap decodeFile(String pathName){
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        // inPurgeable lets the system reclaim the pixel memory; it has no effect on newer platform
        // versions.
        options.inPurgeable = true;
        // inNativeAlloc is a hidden field that only exists on some platform versions
        try {
            // The field is looked up by name at runtime; each failure below is caught and ignored,
            // so decoding goes ahead with the default options.
            Class bitmapFactoryOptions = BitmapFactory.Options.class;
            Field inNativeAlloc = bitmapFactoryOptions.getField("inNativeAlloc");
            inNativeAlloc.setBoolean(options, true);
        }
        catch(NoSuchFieldException nsfe){

        }
        catch(IllegalAccessException iae){

        }
        catch(SecurityException se){

        }
        catch(IllegalArgumentException iae){

        }

        Bitmap src = null;
        if(pathName != null) {
            src = BitmapFactory.decodeFile(pathName, options);
        }


        return src;
    }

    /**
     * Flattens contents into display rows. processIndex advances for every item, including skipped
     * images, so each row's index is always that item's position in contents. For example a type
     * 4, action 5 item at position 2 with three options gives a header row (4, 2) and three rows
     * (45, 2) with tags 1, 2 and 3.
     */
    private void createShowList(){
        showCells.clear();
        type3CountIndexList.clear();
        int processIndex = 0;
        for(ContentDataItem item : contents){
            switch (item.getType()){
                // Types 0 and 1 are text rows; the adapter shows 0 as plain text and 1 as HTML.
                case 0:
                case 1:
                    showCells.add(new ShowCellInfo(item.getType(), processIndex, item.getMemo()));
                    break;
                case 2:
                    // Images live under the app's files folder in a subfolder named after the
                    // questionnaire file name; an item whose file is missing gets an alert and no
                    // row, so createType2Row never receives a missing file.
                    String picFileName = String.format("%s/%s", questionaire.getFileName(), item.getMemo());
                    String filePath = context.getFilesDir() + "/" + picFileName;
                    if(new File(filePath).exists()){
                        showCells.add(new ShowCellInfo(item.getType(), processIndex, item.getMemo()));
                    } else {
                        showAlertDialog("注意！！", String.format("問卷 %s 檔案內容(%s/%s)不存在", questionaire.getTitle(), questionaire.getFileName(), item.getMemo()));
                    }

                    break;
                case 3 :
                    // Remembering where totals sit lets countType3 loop over them without scanning
                    // all of contents.
                    type3CountIndexList.add(processIndex);
                    showCells.add(new ShowCellInfo(item.getType(), processIndex, item.getMemo()));
                    break;
                case 4 :
                    showCells.add(new ShowCellInfo(item.getType(), processIndex, item.getMemo()));
                    switch (item.getAction()){
                        case 1:
                        case 2:
                        case 3:
                            // Input rows use section 40 plus the action, giving 41, 42 or 43,
                            // which the adapter maps to the text, date and number builders.
                            showCells.add(new ShowCellInfo(item.getAction()+40, processIndex, item.getMemo()));
                            break;
                        case 4:
                        case 5:

                            // A choice question with no options shows only its header row; it can
                            // still fail checkOutInput, which then scrolls to that header.
                            if(item.getOptions() == null){
                                Databall.Share().nslog("Null");
                            } else
                            for (Option option : item.getOptions()){
                                ShowCellInfo cellInfo = new ShowCellInfo(item.getAction()+40, processIndex, item.getMemo());
                                cellInfo.setTag(option.getIndex());
                                showCells.add(cellInfo);
                            }
                            break;
                    }
                    break;
            }
            processIndex ++;
        }
        // The footer's index equals contents.size(), so the adapter gives it an empty
        // ContentDataItem instead of indexing past the end.
        showCells.add(new ShowCellInfo(5, processIndex, "buttom area"));
    }

    /**
     * Inner class so row builders can reach the activity's contents, showCells and listeners
     * directly.
     */
    public class AnswerResponderAdapter extends ArrayAdapter<ShowCellInfo> {

        public AnswerResponderAdapter(Context context, int resource, ArrayList<ShowCellInfo> datas) {
            // The layout id passed here is never inflated by the base class, because getView below
            // builds every row itself.
            super(context, resource, datas);
        }

        /**
         * Builds a fresh row on every call and ignores convertView, so row listeners always belong
         * to the item now shown; this is why input rows must write answers back into contents
         * immediately.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //將layout轉為view方法
            LayoutInflater layoutInflater = getLayoutInflater();
            View rowView = null;
            final ShowCellInfo showCellInfo = showCells.get(position);
            ContentDataItem item = new ContentDataItem();
            // Rows whose index is past the end of contents, that is the footer, get an empty item.
            if(contents.size() > showCellInfo.getIndex()) {
                item = contents.get(showCellInfo.getIndex());
            }
            switch (showCellInfo.getSection()) {
                case 0 :
                case 1 :
                    rowView = createType01Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 2 :
                    rowView = createType2Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 3 :
                    rowView = createType3Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 4:
                    rowView = createType4Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 41:
                    rowView = createType41Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 42:
                    rowView = createType42Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 43:
                    rowView = createType43Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 44:
                    rowView = createType44Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 45:
                    rowView = createType45Row(item, layoutInflater, parent, showCellInfo);
                    break;
                case 5:
                    rowView = createType5Row(item, layoutInflater, parent, showCellInfo);
                    break;
                // Unknown sections fall back to the footer layout without any listeners.
                default:
                    rowView = layoutInflater.inflate(R.layout.q_type_5_cell, parent, false);
                    break;
            }

            return rowView;
        }

        private View createType01Row(ContentDataItem item, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
            View rowView;
            rowView = layoutInflater.inflate(R.layout.q_type_01_cell, parent, false);
            TextView memoTV = (TextView) rowView.findViewById(R.id.contentTV);
            // Section 0 shows the memo as plain text; section 1 renders it as HTML, using the
            // mode-taking fromHtml on Android N and later and the older one-argument form before
            // that.
            if (showCellInfo.getSection() == 0) {
                memoTV.setText(String.valueOf(item.getMemo()));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    memoTV.setText(Html.fromHtml(item.getMemo(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    memoTV.setText(Html.fromHtml(item.getMemo()));
                }
            }
            return rowView;
        }

        /**
         * Shows an image scaled to the full screen width while keeping its aspect ratio.
         */
        private View createType2Row(ContentDataItem item, LayoutInflater layoutInflater, ViewGroup parent, ShowCellInfo showCellInfo) {
            View rowView;
            rowView = layoutInflater.inflate(R.layout.q_type_2_cell, parent, false);
            ImageView contentImage = (ImageView) rowView.findViewById(R.id.contentImage);
            // Built with a leading slash so the path matches the file whose existence
            // createShowList checked.
            String picFileName = String.format("/%s/%s", questionaire.getFileName(), item.getMemo());
            String filePath = context.getFilesDir() + picFileName;
            Bitmap bitmap = decodeFile(filePath);
            // For example a 1080 pixel screen and a 540 by 300 image give a ratio of 2.0 and a
            // height of 600.
            float widthproportion = (float) screenWidth / (float)(bitmap.getWidth());
            int showHeight = Math.round(widthproportion * (float) bitmap.getHeight());
            RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(screenWidth, showHeight);
            contentImage.setLayoutParams(relativeLayout);
            contentImage.setImageBitmap(bitmap);

            return rowView;
        }
    }

}
