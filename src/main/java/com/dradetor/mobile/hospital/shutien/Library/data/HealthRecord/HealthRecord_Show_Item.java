/*
 * Mutable holder of an int type code and three index values (group, item, detail); each
 * constructor sets a leading run of them and leaves the rest at zero, so a zero index cannot tell
 * "index 0" apart from "not given".
 */
package com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord;

public class HealthRecord_Show_Item {

    private int type;
    private int groupIndex;
    private int itemIndex;
    private int detailIndex;

    /**
     * All four values start at zero; callers fill them later through the setters.
     */
    public HealthRecord_Show_Item(){
        this.type = 0;
        this.groupIndex = 0;
        this.itemIndex = 0;
        this.detailIndex = 0;
    }

    public HealthRecord_Show_Item(int type){
        this.type = type;
        this.groupIndex = 0;
        this.itemIndex = 0;
        this.detailIndex = 0;
    }

    /**
     * Example: new HealthRecord_Show_Item(2, 5) gives type 2, group 5, item 0, detail 0.
     */
    public HealthRecord_Show_Item(int type, int groupIndex){
        this.type = type;
        this.groupIndex = groupIndex;
        this.itemIndex = 0;
        this.detailIndex = 0;
    }

    public HealthRecord_Show_Item(int type, int groupIndex, int itemIndex){
        this.type = type;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.detailIndex = 0;
    }

    /**
     * The only constructor that sets every field; nothing checks that the indices are
     * non-negative.
     */
    public HealthRecord_Show_Item(int type, int groupIndex, int itemIndex, int detailIndex){
        this.type = type;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.detailIndex = detailIndex;
    }



    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getDetailIndex() {
        return detailIndex;
    }

    public void setDetailIndex(int detailIndex) {
        this.detailIndex = detailIndex;
    }
}
