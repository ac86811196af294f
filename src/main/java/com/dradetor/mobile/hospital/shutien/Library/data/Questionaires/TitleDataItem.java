/*
 * Holds a title, an optional memo, a list of FillOutDataItem entries, a file name, a message and
 * three height values, and builds styled SpannableString text from the title. toTitle puts the
 * memo under the title, while toMyRecordTitle uses the date of one list entry instead. The other
 * members only store and return values.
 */
package com.dradetor.mobile.hospital.shutien.Library.data.Questionaires;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;

public class TitleDataItem {
    private String title;
    private String memo;
    private String fileName;
    private int cell_height,title_height,memo_height;
    private ArrayList<FillOutDataItem> list;

    private String message;


    /**
     * Bold covers the title characters and a 30 px size covers everything after them. A memo that
     * is null or shorter than two characters is left out, so the size span then has zero length.
     * Example: title "Sleep" and memo "Daily" give "Sleep\nDaily", with bold on 0-5 and size on
     * 5-11. A null title throws at title.length().
     */
    public SpannableString toTitle()//SPannable String 改變字型 BOLDER,
    {
        SpannableString blockTitle = new SpannableString(title+"\n"+memo);
        if(memo==null || memo.length()<2)
            blockTitle = new SpannableString(title);

        StyleSpan titleboldernSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan titleFontSize = new AbsoluteSizeSpan(30);

        blockTitle.setSpan(titleboldernSpan, 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        blockTitle.setSpan(titleFontSize, title.length(), blockTitle.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return blockTitle;
    }
    /**
     * Appends the labelled fill-in date of the entry at position to the title. The list must be
     * set and position must be in range, or list.get throws. The title is bold, and everything
     * after it is both 40 px and bold, so the whole text ends up bold.
     */
    public SpannableString toMyRecordTitle(int position) {
        FillOutDataItem dataItem = list.get(position);
        SpannableString blockTitle = new SpannableString(title+"\n填寫日期:"+ dataItem.toShowDate());
        StyleSpan titleboldernSpan = new StyleSpan(Typeface.BOLD);
        AbsoluteSizeSpan titleFontSize = new AbsoluteSizeSpan(40);

        blockTitle.setSpan(titleboldernSpan, 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        blockTitle.setSpan(titleFontSize, title.length(), blockTitle.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        blockTitle.setSpan(new StyleSpan(Typeface.BOLD), title.length(), blockTitle.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return blockTitle;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }



    public int getCell_height() {
        return cell_height;
    }

    public void setCell_height(int cell_height) {
        this.cell_height = cell_height;
    }

    public int getTitle_height() {
        return title_height;
    }

    public void setTitle_height(int title_height) {
        this.title_height = title_height;
    }

    public int getMemo_height() {
        return memo_height;
    }

    public void setMemo_height(int memo_height) {
        this.memo_height = memo_height;
    }

    public ArrayList<FillOutDataItem> getList() {
        return list;
    }

    public void setList(ArrayList<FillOutDataItem> list) {
        this.list = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
