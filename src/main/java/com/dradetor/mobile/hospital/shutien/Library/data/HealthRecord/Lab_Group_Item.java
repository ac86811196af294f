package com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One group of lab tests with its items. Gson fills it from the upper-case JSON keys; isExtent is
 * the screen's open or closed state of the group.
 */
public class Lab_Group_Item {
    @SerializedName("GROUP_NAME")
    private String groupName;

    @SerializedName("ITEMS")
    private ArrayList<Lab_Item_item> items;

    private transient boolean isExtent;

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<Lab_Item_item> getItems() {
        return items;
    }

    public boolean isExtent() {
        return isExtent;
    }

    public void setExtent(boolean extent) {
        isExtent = extent;
    }
}
