package com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One lab test with its reference range and its results by specimen date, from the upper-case
 * JSON keys.
 */
public class Lab_Item_item {
    @SerializedName("ITEM_NAME")
    private String itemName;

    @SerializedName("REFERENCE")
    private String reference;

    @SerializedName("DETAILS")
    private ArrayList<Lab_Detail_item> detailList;

    public String getItemName() {
        return itemName;
    }

    public String getReference() {
        return reference;
    }

    public ArrayList<Lab_Detail_item> getDetailList() {
        return detailList;
    }
}
