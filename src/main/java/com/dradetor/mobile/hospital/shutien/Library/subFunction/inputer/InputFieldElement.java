/*
 * Mutable settings for one form row that InputAdapter turns into a cell: the type code picks the
 * layout and shape indexes the adapter's background images. maxLen and keyboard apply to edit
 * fields, while readOnly also disables button and check cells.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction.inputer;

public class InputFieldElement  {

    private String title; //標題
    /**
     * For check rows the adapter reads and writes this as the text "true" or "false"; for edit
     * rows it is only read when the cell is built.
     */
    private String value; // 數值
    private String placeholder;
    private int type; // 種類 (0 編輯 1 按鈕 2 內文 3 選框 4 密碼) (password type)
    private int must; //是否必填 (0 否 1 是)
    private int shape; //形狀 (背景圖索引)


    private int maxLen; // 最大長度
    private int keyboard; // 英文 (0) 數字 (1) 電話 (2) 電子郵件 (3)
    private int readOnly; // 可修改 (0) 唯讀 (1)



    /**
     * Defaults give a required memo row with background index 3 and no length limit, so an adapter
     * showing such rows needs at least four background images.
     */
    public InputFieldElement(){
        this.title = "";
        this.value = "";
        this.placeholder = "";
        this.type = 2;
        this.must = 1;
        this.shape = 3;

        // 編輯框屬性
        this.maxLen = Integer.MAX_VALUE;
        this.keyboard = 0;
        this.readOnly = 0;

    }

    /**
     * Stores each argument as given with no range checks; value should be non-null for check rows,
     * and shape must be a valid index into the adapter's images.
     */
    public InputFieldElement(String title, String value, String placeholder, int type, int must, int shape, int maxLen, int keyboard, int readOnly){
        this.title = title;
        this.value = value;
        this.placeholder = placeholder;
        this.type = type;
        this.must = must;
        this.shape = shape;

        // 編輯框屬性
        this.maxLen  = maxLen;
        this.keyboard = keyboard;
        this.readOnly = readOnly;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMust() {
        return must;
    }

    public void setMust(int must) {
        this.must = must;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(int keyboard) {
        this.keyboard = keyboard;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }
}
